package com.solrifen.zhitu.phone.ui.study;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;
import com.solrifen.zhitu.phone.ui.CourseMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import unnamed.ApiUrls;
import unnamed.CookieHelper;
import unnamed.LoginManager;
import unnamed.MoocApi;
import unnamed.SignUtils;
import unnamed.UserPrefs;

/**
 * How the study screens are reached: the student logged in as the login page does, course c1 opened
 * as HomeFragment opens it (CourseMainActivity), and a lecture row tapped there.
 */
final class StudyOutline {

    private StudyOutline() {
    }

    static void logIn(Context context) {
        String password = SignUtils.encodePassword("secret");
        LoginUserInfo user = new MoocApi().login("student", password);
        user.loginAccount = "student";
        user.loginPassword = password;
        user.loginType = 1;
        LoginManager.getInstance().setLoginUser(user);
        UserPrefs.saveLoginInfo(context, 1, "student", password, user.userId, user.aliasName, user.avatarUrl,
                user.inSchool, "0", "", "", user.spoc, "");
    }

    /** The saved login lives in a process-wide singleton: log out as the app does. */
    static void logOut() {
        Activity any = Robolectric.buildActivity(Activity.class).create().get();
        LoginManager.getInstance().logout(any);
        shadowOf(any).getNextStartedActivity();
    }

    /** Course c1 with the extras HomeFragment's "in progress" tab sends, once its rows are shown. */
    static CourseMainActivity open(ZhituApplication app) throws Exception {
        Intent intent = new Intent(app, CourseMainActivity.class);
        intent.putExtra("courseName", "高等数学");
        intent.putExtra("courseId", "c1");
        intent.putExtra("coverUrl", "");
        intent.putExtra("sessionId", "s1");
        intent.putExtra("videoUrl", "");
        final CourseMainActivity outline = Robolectric.buildActivity(CourseMainActivity.class, intent).setup().get();
        waitFor(() -> ((ListView) outline.findViewById(R.id.content_list)).getAdapter() != null);
        return outline;
    }

    /** The outline row of the lecture with that name. */
    static View row(CourseMainActivity outline, String lectureName) {
        ListView list = (ListView) outline.findViewById(R.id.content_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.course_speak_name_txt);
            if (name != null && lectureName.equals(name.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + lectureName);
    }

    /** Taps the lecture's row and returns the intent the outline started. */
    static Intent tap(CourseMainActivity outline, String lectureName) {
        row(outline, lectureName).findViewById(R.id.lecture_layout).performClick();
        Intent sent = shadowOf(outline).getNextStartedActivity();
        assertTrue("nothing started", sent != null);
        return sent;
    }

    /** Every network the device has is reported disconnected. */
    static void disconnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    /** Runs the main looper, 100 ms of its clock a step, until the condition holds (at most 10 s real time). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The item's lastPos/maxPos as the server now returns them in course.learn. */
    static JSONObject progress(String itemId) throws Exception {
        RequestParams params = new RequestParams();
        params.setHeader("Cookie", CookieHelper.getCookie());
        params.addBodyParameter("cmd", "course.learn");
        params.addBodyParameter("client", "chinamoocs");
        params.addBodyParameter("course", "c1");
        params.addBodyParameter("session", "s1");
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
