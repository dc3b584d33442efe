// Stand-in for xUtils 2's HttpException (not served by any registry here): own code written from this app's callers.
package com.lidroid.xutils.exception;

/** The error handed to RequestCallBack.onFailure: an HTTP status >= 300 or an I/O failure. */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
