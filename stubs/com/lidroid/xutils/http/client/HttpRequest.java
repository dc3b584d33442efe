// Stand-in for xUtils 2's HttpRequest (not served by any registry here): own code written from this app's callers.
package com.lidroid.xutils.http.client;

/** Only the nested HttpMethod is used by the app; it only ever sends POST. */
public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        /**
         * Only POST exists here, while xUtils's HttpMethod also lists GET, PUT, DELETE and the
         * other HTTP verbs.
         */
        POST
    }
}
