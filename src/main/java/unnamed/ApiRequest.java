/*
 * Base class for one API call. A subclass calls init, then execute or requestData. requestData
 * clears NetworkErrorHolder.message, lets buildRequest pick a transport and sends the request
 * through the private HttpClient, with retries. The raw HttpResponse then goes through
 * parseResponseBody, which unwraps a JSON envelope of code, message and result. It is then passed
 * to onResult, which returns the body string, a parsed object or list, or the error message.
 * Subclasses steer the flow by overriding getMethod, getBaseUrl, shouldRewriteUrl with
 * getRetryUrl, getExtraHeaders, getEncoding, onBodyReceived and onResultFallback.
 */
package unnamed;

import android.text.TextUtils;

import com.module.basis.system.net.NetworkErrorHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<Data> {
    protected boolean busy;
    protected String url;
    protected Map<String, String> headers = null;
    /**
     * dataClass, isList and needParse together decide in onResult whether a successful body comes
     * back as the raw string, as one parsed object or as a parsed list.
     */
    protected Class dataClass;
    protected boolean isList;
    protected boolean needParse;
    protected String path;

    private HttpClient httpClient;
    private boolean finished = false;

    public ApiRequest() {
        super();
        httpClient = new HttpClient();
    }

    /**
     * Must run before execute, because url, headers and the parse flags are read only from these
     * fields; it also resets busy to false.
     */
    protected void init(String url, String path, Map<String, String> headers, boolean needParse, boolean isList, Class dataClass) {
        this.url = url;
        this.path = path;
        this.headers = headers;
        this.isList = isList;
        this.dataClass = dataClass;
        this.needParse = needParse;
        this.busy = false;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    protected Data execute() {
        return requestData(null, null, false);
    }

    /**
     * The shared message is cleared first, so a request that ends with no response leaves it null
     * instead of still holding the previous call's message.
     */
    protected Data requestData(Map<String, String> param, String body, boolean isNeedZip) {
        Data data = null;
        NetworkErrorHolder.message = null;
        HttpResponse response = buildRequest(param, body, isNeedZip);
        if (response != null) {
            data = handleResponse(response);
        }
        return data;
    }

    /**
     * Returns null when onResult does, and also when anything thrown during parsing is caught,
     * including OutOfMemoryError. The shared message is set only after parseResponseBody, so it
     * holds the envelope's message when the body carries one.
     */
    @SuppressWarnings("unchecked")
    protected Data handleResponse(HttpResponse response) {
        try {
            getPath();
            parseResponseBody(response);
            NetworkErrorHolder.message = response.message;
            Object object = onResult(response.code, response.message, response.body);
            Data data = null;
            if (object != null) {
                data = (Data) object;
            }
            return data;
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Throwable e) {
            if (DebugLog.DEBUG) {
                DebugLog.i(e.toString() + "json--" + response);
            }
        }
        return null;
    }

    /**
     * Example: {"code":"000000","message":"ok","result":{"id":1}} gives code 1000000, message ok
     * and body {"id":1}. With code and message present but no result, body becomes null, so
     * onResult falls back. A body that is not a JSON object stays unchanged, because the
     * JSONException is caught.
     */
    private void parseResponseBody(HttpResponse response) {
        if (!TextUtils.isEmpty(response.body)) {
            try {
                int x = 0;
                JSONObject jsonObject = new JSONObject(response.body);
                if (jsonObject.has("code")) {
                    x++;
                    String code = jsonObject.optString("code");
                    if (code.equals("000000")) {
                        response.code = 1000000;
                    }
                }
                if (jsonObject.has("message")) {
                    x++;
                    String message = jsonObject.optString("message");
                    response.message = message;
                }
                if (jsonObject.has("result")) {
                    response.body = jsonObject.optString("result");
                } else if (x == 2) {
                    response.body = null;
                }
            } catch (JSONException e) {
                if (DebugLog.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }


    protected HttpResponse buildRequest(Map<String, String> param, String body, boolean isNeedZip) {

        // getBaseUrl, and getRetryUrl when shouldRewriteUrl is true, can replace url before the
        // switch; by default both return the current url, so nothing changes.
        setUrl(getBaseUrl());
        HttpResponse response = null;
        Map<String, String> params = param;
        if (params == null) {
            params = new HashMap<String, String>(1);
        }
        if (shouldRewriteUrl()) {
            setUrl(getRetryUrl());
        }

        // getMethod codes differ from doRequest codes. 1 maps to doRequest 2 (get), 2 maps to 3
        // (form post) and 3 maps to 4 (body post); any other value also uses get.
        switch (getMethod()) {
            case 1:
                response = get(params);
                break;
            case 2:
                response = post(params);
                break;
            case 3:
                response = postGzip(params, body, isNeedZip);
                break;
            default:
                response = get(params);
        }

        return response;
    }

    /**
     * Sends no headers of its own; the params map is handed to postBody in its headers argument,
     * so the params become request headers.
     */
    private HttpResponse postGzip(Map<String, String> params, String body, boolean isNeedZip) {
        String url = getUrl();
        return doRequest(params, url, null, 3, 4, body, isNeedZip);
    }

    protected String getRetryUrl() {
        return getUrl();
    }

    protected boolean shouldRewriteUrl() {
        return false;
    }

    protected String getBaseUrl() {
        return getUrl();
    }

    /**
     * Only get passes getExtraHeaders and getEncoding; post passes null for both.
     */
    private HttpResponse get(Map<String, String> params) {
        return doRequest(params, getUrl(), getHeaders(), 3, 2, null, false);
    }

    protected HttpResponse post(Map<String, String> params) {
        return doRequest(params, getUrl(), getHeaders(), 3, 3, null, false);
    }

    // Retries recursively after an IOException while reTry is at least 1.
    private HttpResponse doRequest(Map<String, String> params, String url, Map<String, String> headers, int reTry, int method, String body, boolean isNeedZip) {
        HttpResponse response = null;
        try {
            // Method 2 is get, 1 is getWithParams, 3 is form post and 4 is body post; any other
            // value returns null.
            if (method == 2) {
                response = httpClient.get(url, params, headers, getExtraHeaders(), getEncoding(), reTry);
            } else {
                if (method == 1) {
                    response = httpClient.getWithParams(url, params, headers);
                } else if (method == 3) {
                    response = httpClient.post(url, params, headers, null, null, reTry);
                } else if (method == 4) {
                    response = httpClient.postBody(url, params, body, isNeedZip);
                }
            }
        } catch (IOException e) {
            // Starting from reTry 3, this allows up to three recursive retries after the first
            // attempt, 100 ms apart, for four calls at most. A failure at reTry 0 returns null.
            // Only an IOException from get, getWithParams or post reaches this catch, because
            // postBody catches every failure itself.
            if (reTry >= 1) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    if (DebugLog.DEBUG) {
                        e1.printStackTrace();
                    }
                }
                if (DebugLog.DEBUG) {
                    DebugLog.i("请求重试:" + reTry);
                }
                response = doRequest(params, url, headers, reTry - 1, method, body, isNeedZip);
            }
        }
        return response;
    }

    protected String getEncoding() {
        return "";
    }

    protected Map<String, String> getExtraHeaders() {
        return null;
    }

    /**
     * HTTP 200 and the envelope success code 1000000 share one branch. An empty body, or needParse
     * with no dataClass, goes to onResultFallback. Code 1202 yields null. Any other code returns
     * the message, which for a non-200 HTTP reply holds the error body.
     */
    protected Object onResult(int code, String message, String body) {
        switch (code) {
            case 200:
            case 1000000:
                try {
                    if (!TextUtils.isEmpty(body)) {
                        onBodyReceived(body);
                        if (!needParse) {
                            return body;
                        }
                        if (dataClass != null) {
                            return isList ? JsonParser.parseList(body, dataClass) : JsonParser.parseObject(body, dataClass);
                        }
                    }
                    return onResultFallback(code, message, body);
                } catch (Exception e) {
                    if (DebugLog.DEBUG) {
                        DebugLog.e(e.getMessage(), e);
                    }
                }
                return null;
            case 1202:
                return null;
            default:
                return message;
        }
    }

    /**
     * Hook that gets each non-empty body on the success branch before parsing; the default does
     * nothing.
     */
    protected void onBodyReceived(String body) {
    }

    protected Object onResultFallback(int code, String message, String body) {
        return null;

    }

    /**
     * Default 1 selects get in buildRequest.
     */
    protected int getMethod() {
        return 1;
    }

    protected String getPath() {
        return path;
    }

}
