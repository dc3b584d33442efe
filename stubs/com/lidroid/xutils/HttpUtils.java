// Stand-in for xUtils 2's HttpUtils (not served by any registry here): own code written from this app's callers.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * Real HTTP over java.net.HttpURLConnection, on a background pool, with the callbacks on the
 * Android main thread. An HTTP status >= 300 goes to onFailure.
 */
public class HttpUtils {

    public HttpUtils() {
    }

    /** Sends the params' form fields (UTF-8, urlencoded) and headers; result is the reply text. */
    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                    RequestCallBack<String> callBack) {
        return HttpHandler.startSend(method.name(), url, params, callBack);
    }

    /**
     * Downloads url into target. autoResume continues a partial file with a Range request (a
     * server that ignores the range rewrites the file); autoRename renames the finished file to
     * the reply's Content-Disposition file name. result is the file.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        return HttpHandler.startDownload(url, target, autoResume, autoRename, callBack);
    }
}
