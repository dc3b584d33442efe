// Stand-in for xUtils 2's RequestParams (not served by any registry here): own code written from this app's callers.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Request headers and form fields; the body is sent as application/x-www-form-urlencoded UTF-8. */
public class RequestParams {

    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<String[]> bodyParams = new ArrayList<>();

    public RequestParams() {
    }

    /** Sets a header, replacing an earlier value of the same name. */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Adds a form field; a name may be added more than once. */
    public void addBodyParameter(String name, String value) {
        // xUtils can also take File body parts and send them as multipart, but this stub keeps
        // only string fields.
        bodyParams.add(new String[] {name, value});
    }

    Map<String, String> headers() {
        return headers;
    }

    String formBody() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : bodyParams) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=');
                if (p[1] != null) {
                    sb.append(URLEncoder.encode(p[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
