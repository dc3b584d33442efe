package com.solrifen.zhitu.phone.ui.study;

import static com.solrifen.zhitu.phone.AppRunner.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.CookieHelper;

/** What the study screens' tests share beside AppRunner: no network, the progress the server keeps. */
final class StudyOutline {

    private StudyOutline() {
    }

    /** Every network the device has is reported disconnected. */
    static void disconnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    /** The item's lastPos/maxPos as the server now returns them in course.learn. */
    static JSONObject progress(String itemId) throws Exception {
        RequestParams params = new RequestParams();
        params.setHeader("Cookie", CookieHelper.getCookie());
        params.addBodyParameter("cmd", "course.learn");
        params.addBodyParameter("client", "chinamoocs");
        params.addBodyParameter("course", "101");
        params.addBodyParameter("session", "201");
        params.addBodyParameter("all", "1");
        final String[] reply = new String[1];
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                reply[0] = responseInfo.result;
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                reply[0] = "";
            }
        });
        waitFor(() -> reply[0] != null);
        JSONArray units = new JSONObject(reply[0]).getJSONObject("result").getJSONArray("units");
        for (int k = 0; k < units.length(); k++) {
            JSONArray lessons = units.getJSONObject(k).getJSONArray("lessons");
            for (int m = 0; m < lessons.length(); m++) {
                JSONArray items = lessons.getJSONObject(m).getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    if (itemId.equals(items.getJSONObject(i).getString("itemId"))) {
                        return items.getJSONObject(i);
                    }
                }
            }
        }
        return null;
    }
}
