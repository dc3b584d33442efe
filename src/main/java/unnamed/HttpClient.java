/*
 * Wraps OkHttp for the API layer. Every call derives a builder from the shared client through
 * newCall, which adds a RequestInterceptor, then sets fixed timeouts and runs the call
 * synchronously on the calling thread. execute, postBody and getWithQuery share one loop: it
 * repeats a request up to three times while the body is empty or the reply is a 408 with message
 * "Request Timed Out". The loop stops at any other non-200 code with the error body in message,
 * and fills an HttpResponse. The openStream methods instead return the body stream of a 200 reply
 * for the caller to read and close.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Base client shared by all instances. The newBuilder copies derived from it share its
     * connection pool and dispatcher.
     */
    public static final OkHttpClient client = new OkHttpClient();
    /**
     * Sent as User-Agent only by openStream and openStreamWithDisposition, and only when it is
     * non-empty.
     */
    public static String userAgent;

    public HttpResponse get(String url, Map<String, String> params, Map<String, String> headers, Map<String, String> extraHeaders, String charset, int reTry) throws IOException {
        return execute(url, params, headers, extraHeaders, charset, reTry, 0);
    }


    public HttpResponse post(String url, Map<String, String> params, Map<String, String> headers, Map<String, String> extraHeaders, String charset, int reTry) throws IOException {
        return execute(url, params, headers, extraHeaders, charset, reTry, 1);
    }

    /**
     * executeMethod 0 and 1 both post the headers as a form. IOException is rethrown so the caller can
     * retry; other failures return null.
     */
    public HttpResponse execute(String url, Map<String, String> params, Map<String, String> headers, Map<String, String> extraHeaders, String charset, int reTry, int executeMethod) throws IOException {

        Response response = null;
        HttpResponse result = null;
        try {
            // The 30 s connect, read and write timeouts apply only to this derived client, not to
            // the shared one.
            OkHttpClient.Builder okHttpBuilder = newCall(url);
            okHttpBuilder.connectTimeout(30, TimeUnit.SECONDS);
            okHttpBuilder.readTimeout(30, TimeUnit.SECONDS);
            okHttpBuilder.writeTimeout(30, TimeUnit.SECONDS);
            Request.Builder builder = new Request.Builder();
            FormBody.Builder headerBuilder = new FormBody.Builder();

            if (params != null && params.size() != 0) {
                Set<String> keySet = params.keySet();
                for (String key : keySet) {
                    String value = params.get(key);
                    // Params and extraHeaders both go through addHeader, the same call postBody
                    // and getWithQuery use for headers, not into headerBuilder.
                    builder.addHeader(key, value);
                }
            }

            if (extraHeaders != null && extraHeaders.size() != 0) {
                Set<String> keySet = extraHeaders.keySet();
                for (String key : keySet) {
                    String value = extraHeaders.get(key);
                    builder.addHeader(key, value);
                }
            }

            // Entries of headers become form fields of the POST body here, not HTTP headers.
            if (headers != null && headers.size() != 0) {
                Set<String> keySet = headers.keySet();
                for (String key : keySet) {
                    String value = headers.get(key);
                    headerBuilder.add(key, value);
                }
            }
            builder.url(url);
            Request request;
            if (executeMethod == 0) {
                request = builder.post(headerBuilder.build()).build();
            } else {
                request = builder.post(headerBuilder.build()).build();
            }
            if (DebugLog.DEBUG) DebugLog.v(request.toString());
            result = new HttpResponse();
            // Loop trace: a 200 with a non-empty body ends after one call. A 200 with an empty
            // body, or the 408 case, uses up one of three tries. Any other code reads the error
            // body into message and breaks, with body still null. code holds the status of the
            // last reply.
            int time = 3;
            String bodyString = result.body;
            Request retryRequest = request;
            OkHttpClient retryClient = okHttpBuilder.build();
            while (TextUtils.isEmpty(bodyString) && time >= 1) {
                response = retryClient.newCall(retryRequest).execute();
                if (DebugLog.DEBUG) DebugLog.v(response.toString());
                result.code = response.code();
                response.headers();
                if (result.code == 200) {
                    bodyString = response.body().string();
                    result.body = bodyString;
                    time--;
                } else if (result.code == 408 && response.message().equals("Request Timed Out")) {
                    time--;
                    result.body = null;
                } else {
                    bodyString = response.body().string();
                    result.message = bodyString;
                    break;
                }
            }
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError and other non-IO failures yield null; the finally block then closes
            // the body of the last response held.
            System.gc();
            result = null;
        } catch (IOException e) {
            throw e;
        } catch (Throwable t) {
            if (DebugLog.DEBUG) {
                DebugLog.v(t.toString());
                t.printStackTrace();
            }

            result = null;
        } finally {
            try {
                if (response != null) {
                    response.body().close();
                }
            } catch (OutOfMemoryError e) {
                System.gc();
            } catch (Throwable e) {
                if (DebugLog.DEBUG) DebugLog.v(e.toString());
            }
        }
        return result;
    }

    /**
     * Returns a fresh builder from the shared client with a RequestInterceptor added; each caller
     * sets its own timeouts on it before build.
     */
    private OkHttpClient.Builder newCall(String callName) {
        synchronized (callName) {
            return client.newBuilder().addInterceptor(new RequestInterceptor());
        }
    }

    /**
     * Returns null or empty input unchanged, the compressed bytes on success, and null if
     * compression throws. gzip.close() runs before toByteArray because the GZIP trailer is written
     * only when the stream is closed.
     */
    public static byte[] gzip(byte[] data) throws Throwable {
        if (data == null || data.length == 0) {
            return data;
        }
        ByteArrayOutputStream bos = null;
        GZIPOutputStream gzip = null;
        byte[] b = null;
        try {
            bos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.close();
            b = bos.toByteArray();
            return b;
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Throwable e) {
            if (DebugLog.DEBUG) e.printStackTrace();
        } finally {
            try {
                if (bos != null) bos.close();
            } catch (Throwable e) {
                if (DebugLog.DEBUG) e.printStackTrace();
            }

            try {
                if (gzip != null) {
                    gzip.close();
                }
            } catch (Throwable e) {
                if (DebugLog.DEBUG) e.printStackTrace();
            }
        }

        return null;
    }

    public HttpResponse postBody(String url, Map<String, String> headers, String body, boolean isNeedZip) {

        HttpResponse result = null;
        try {
            // getBytes uses the platform default charset. A null body throws here and ends in the
            // catch, which returns null.
            byte[] data = body.getBytes();
            if (isNeedZip) {
                data = gzip(data);
            }
            // An empty body, or a gzip failure that returned null, returns null without sending
            // anything.
            if (data == null || data.length == 0) return null;
            RequestBody requestBody = RequestBody.create(JSON_TYPE, data);
            OkHttpClient.Builder builder = newCall(url);
            // Timeouts here are 10 s, shorter than the 30 s used by the other request paths.
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            if (headers != null && headers.size() != 0) {
                Set<String> keySet = headers.keySet();
                for (String key : keySet) {
                    String value = headers.get(key);
                    requestBuilder.addHeader(key, value);
                }
            }
            Request request = requestBuilder.post(requestBody).build();
            if (DebugLog.DEBUG) DebugLog.v(request.toString());
            result = new HttpResponse();
            int time = 3;
            String bodyString = result.body;
            Response response = null;
            Request retryRequest = request;
            OkHttpClient retryClient = builder.build();
            while (TextUtils.isEmpty(bodyString) && time >= 1) {
                response = retryClient.newCall(retryRequest).execute();
                if (DebugLog.DEBUG) DebugLog.v(response.toString());
                result.code = response.code();
                if (result.code == 200) {
                    // peekBody reads the text without consuming the body, so bytes() below can
                    // still read the same payload. rawBytes keeps a copy of those bytes.
                    bodyString = response.peekBody(Long.MAX_VALUE).string();
                    result.body = bodyString;
                    result.contentType = parseMediaType(response.header("Content-Type"));
                    result.rawBytes = response.body().bytes().clone();
                    time--;
                } else if (result.code == 408 && response.message().equals("Request Timed Out")) {
                    time--;
                    result.body = null;
                } else {
                    bodyString = response.body().string();
                    result.message = bodyString;
                    break;
                }
            }
        } catch (Throwable t) {
            // Every failure, IOException included, lands here and returns null, so doRequest never
            // retries a body post.
            if (DebugLog.DEBUG) DebugLog.v(t.toString());

            result = null;
        }
        return result;
    }

    /**
     * Forwards its second argument to getWithQuery as headers and its third as query params, with
     * reTry fixed at 3.
     */
    public HttpResponse getWithParams(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
        return getWithQuery(url, headers, params, 3);
    }

    /**
     * Keeps the part before the first ';'; for example, application/json; charset=utf-8 gives
     * application/json. Null, empty or parameterless values are returned as they are.
     */
    private String parseMediaType(String ct) {
        return !TextUtils.isEmpty(ct) && ct.contains(";") ? ct.substring(0, ct.indexOf(";")) : ct;
    }

    public HttpResponse getWithQuery(String url, Map<String, String> headers, Map<String, String> params, int reTry) throws IOException {

        Request.Builder builder = new Request.Builder();

        if (params == null || params.size() == 0) {
            builder.url(url);
        } else {
            Set<String> keySet = params.keySet();
            // Each pair is appended as &key=value without URL encoding, then the first & becomes
            // ?. For params a=1 and b=2, a url U becomes U?a=1&b=2, with the pairs in the map's
            // iteration order.
            StringBuffer urlbuffer = new StringBuffer();
            for (String key : keySet) {
                String value = params.get(key);
                urlbuffer.append("&").append(key).append("=").append(value);
            }
            url = url + urlbuffer.toString().replaceFirst("&", "?");
            builder.url(url);
        }
        if (headers != null && headers.size() != 0) {
            Set<String> keySet = headers.keySet();
            for (String key : keySet) {
                String value = headers.get(key);
                builder.addHeader(key, value);
            }
        }
        // The request is built before the try, so a malformed url throws from builder.url straight
        // to the caller.
        Request request = builder.get().build();
        if (DebugLog.DEBUG) {
            if (DebugLog.DEBUG) DebugLog.v(request.toString());
        }
        Response response = null;
        try {
            HttpResponse result = new HttpResponse();
            int time = 3;
            String bodyString = result.body;
            Request retryRequest = request;
            OkHttpClient.Builder okHttpBuilder = newCall(url);
            okHttpBuilder.connectTimeout(30, TimeUnit.SECONDS);
            okHttpBuilder.readTimeout(30, TimeUnit.SECONDS);
            okHttpBuilder.writeTimeout(30, TimeUnit.SECONDS);
            OkHttpClient retryClient = okHttpBuilder.build();
            while (TextUtils.isEmpty(bodyString) && time >= 1) {
                response = retryClient.newCall(retryRequest).execute();
                if (DebugLog.DEBUG) DebugLog.v(response.toString());
                result.code = response.code();
                if (result.code == 200) {
                    bodyString = response.body().string();
                    result.body = bodyString;
                    result.contentType = parseMediaType(response.header("Content-Type"));
                    time--;
                } else if (result.code == 408 && response.message().equals("Request Timed Out")) {
                    time--;
                    result.body = null;
                } else {
                    bodyString = response.body().string();
                    result.message = bodyString;
                    break;
                }
            }
            return result;
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (IOException e) {
            // Rethrown so doRequest can retry. OutOfMemoryError and other exceptions fall through
            // to return null instead.
            throw e;
        } catch (Exception e) {
            if (DebugLog.DEBUG) DebugLog.e(e.getMessage(), e);
        } finally {
            try {
                if (response != null) {
                    response.body().close();
                }
            } catch (OutOfMemoryError e) {
                System.gc();
            } catch (Throwable e) {
                if (DebugLog.DEBUG) DebugLog.e(e.getMessage(), e);
            }
        }
        return null;

    }

    /**
     * Returns null for an empty url, for a non-200 reply, or when any error is thrown, since
     * errors are swallowed. The caller owns the returned stream, and closing it releases the
     * underlying response.
     */
    public InputStream openStream(String url) {
        InputStream stream = null;
        if (TextUtils.isEmpty(url)) {
            return stream;
        }
        OkHttpClient tempClient = null;
        synchronized (url) {
            Request request = null;
            if (userAgent != null && userAgent.length() != 0) {
                request = new Request.Builder().url(url).get().header("User-Agent", userAgent).build();
            } else {
                request = new Request.Builder().url(url).get().build();
            }
            try {
                OkHttpClient.Builder builder = newCall(url);
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                tempClient = builder.build();
                Response response = tempClient.newCall(request).execute();
                if (response.code() == 200) {
                    stream = response.body().byteStream();
                }
            } catch (Throwable t) {
            }
        }
        return stream;
    }

    /**
     * Delegates without asking for the disposition and returns element 0, the body stream, or
     * null.
     */
    public InputStream openStream(String url, ProgressCallback progressCallback) {
        Object[] openStreamWithDisposition = openStreamWithDisposition(url, false, progressCallback);
        if (openStreamWithDisposition != null
                && openStreamWithDisposition[0] != null) {
            return (InputStream) openStreamWithDisposition[0];
        } else {
            return null;
        }
    }

    /**
     * Returns null only for an empty url. Otherwise it returns a two-element array: slot 0 holds
     * the body stream of a 200 reply and slot 1 the file name when requested, each left null on
     * failure. Exceptions from SslClientFactory.create propagate, because that call sits outside
     * the try.
     */
    public Object[] openStreamWithDisposition(String url, boolean isNeedDisposition, ProgressCallback progressCallback) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        OkHttpClient tempClient = null;
        Object[] o = new Object[2];
        synchronized (url) {
            Request request = null;
            if (userAgent != null && userAgent.length() != 0) {
                request = new Request.Builder().url(url).get().header("User-Agent", userAgent).build();
            } else {
                request = new Request.Builder().url(url).get().build();
            }
            // Unlike openStream(String), this builds the client through SslClientFactory with the
            // given ProgressCallback, which reports the download progress.
            tempClient = SslClientFactory.create(client, progressCallback);
            try {
                OkHttpClient.Builder builder = tempClient.newBuilder().addInterceptor(new RequestInterceptor());
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                tempClient = builder.build();
                Response response = tempClient.newCall(request).execute();
                if (response.code() == 200) {
                    o[0] = response.body().byteStream();
                    if (isNeedDisposition) {
                        try {
                            String disp = response.headers().get("content-disposition");
                            // The name is everything after the last '=': attachment;
                            // filename=a.zip gives a.zip, and a quoted value keeps its quotes. A
                            // missing header throws inside the inner try and leaves slot 1 null.
                            String fileName = disp.substring(disp.lastIndexOf("=") + 1);
                            o[1] = fileName;
                            if (DebugLog.DEBUG) {
                                DebugLog.i("mediaType.subtype():" + o[1]);
                            }
                        } catch (Exception e) {
                            if (DebugLog.DEBUG) e.printStackTrace();
                        }
                    }
                }
            } catch (Throwable t) {
                if (DebugLog.DEBUG) t.printStackTrace();
            }
        }
        return o;
    }
}
