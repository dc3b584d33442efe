// Stand-in for xUtils 2's DbException (not served by any registry here): own code written from this app's callers.
package com.lidroid.xutils.exception;

/** Thrown by DbUtils when the SQLite work or the entity mapping fails. */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
