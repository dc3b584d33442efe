// Stand-in for xUtils 2's ResponseInfo (not served by any registry here): own code written from this app's callers.
package com.lidroid.xutils.http;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * What onSuccess receives: the body (String) or the downloaded File as {@link #result}, and the
 * reply headers, e.g. getHeaders("Set-Cookie") for the app's cookie helper (the same Header[] type
 * the Apache client gives RegisterActivity).
 */
public final class ResponseInfo<T> {

    /**
     * Only the body and headers are kept, while xUtils's ResponseInfo also carries the status code
     * and content length.
     */
    public final T result;
    private final Header[] headers;

    ResponseInfo(T result, Header[] headers) {
        this.result = result;
        this.headers = headers == null ? new Header[0] : headers;
    }

    /** All reply headers with this name (case-insensitive), in arrival order; never null. */
    public Header[] getHeaders(String name) {
        List<Header> found = new ArrayList<>();
        for (Header h : headers) {
            if (h.getName().equalsIgnoreCase(name)) {
                found.add(h);
            }
        }
        return found.toArray(new Header[0]);
    }
}
