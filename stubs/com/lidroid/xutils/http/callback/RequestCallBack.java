// Stand-in for xUtils 2's RequestCallBack (not served by any registry here): own code written from this app's callers.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Result callbacks of HttpUtils.send/download, all called on the Android main thread:
 * onStart, onLoading (downloads), then exactly one of onSuccess, onFailure or onStopped.
 */
public abstract class RequestCallBack<T> {

    protected Object userTag;

    public RequestCallBack() {
    }

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    /** total is -1 when the length is unknown; isUploading is always false here. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /** Called once after HttpHandler.stop(), instead of onSuccess/onFailure. */
    public void onStopped() {
    }
}
