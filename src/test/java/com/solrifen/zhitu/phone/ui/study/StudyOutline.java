package com.solrifen.zhitu.phone.ui.study;

import static com.solrifen.zhitu.phone.AppRunner.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.SeekBar;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.mooc.jsfgxy.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import io.vov.vitamio.widget.VideoView;
import unnamed.ApiUrls;
import unnamed.CookieHelper;

/** What the study screens' tests share beside AppRunner: no network, a long video, a drag, the progress the server keeps. */
final class StudyOutline {

    /**
     * Only static helpers; never instantiated.
     */
    private StudyOutline() {
    }

    /** Every network the device has is reported disconnected. */
    static void disconnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each NetworkInfo is changed through its Robolectric shadow, so every connectivity check
        // the app makes sees no connection.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    /** A local MP4 file whose header gives 50 minutes: past 2^31 / 1000 ms, where an int product with 1000 overflows. */
    static String longVideo() throws IOException {
        File file = File.createTempFile("long", ".mp4");
        // A 36-byte moov box holding a 28-byte mvhd: version and flags 0, creation and
        // modification times 0, timescale 1000 per second, duration 3,000,000 units = 3000 s = 50
        // minutes.
        Files.write(file.toPath(), ByteBuffer.allocate(36).putInt(36).put("moov".getBytes()).putInt(28)
                .put("mvhd".getBytes()).putInt(0).putLong(0).putInt(1000).putInt(3000000).array());
        return file.getPath();
    }

    /**
     * On a screen playing the long video: at 40 minutes the bar shows 800 (of 1000), dragged back to
     * 750 it plays from 37.5 minutes; then the screen is closed.
     */
    static void playLongVideoThenClose(ActivityController<? extends Activity> controller) throws Exception {
        VideoView video = controller.get().findViewById(R.id.onlie_videoview);
        SeekBar bar = controller.get().findViewById(R.id.video_pb_seekbar);
        waitFor(() -> video.isPlaying());
        video.seekTo(2400000);
        // At least 800, since playback moves on after the seek.
        waitFor(() -> bar.getProgress() >= 800);
        drag(bar, 750);
        // The window 2,250,000 to 2,300,000 ms allows some playback after the drag; a seek
        // computed with an overflowed int lands far outside it.
        assertTrue(video.getCurrentPosition() >= 2250000 && video.getCurrentPosition() < 2300000);
        controller.pause().stop().destroy();
    }

    /** Drags the seek bar's thumb to that progress (of 1000) and lets go. */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Start, set, stop: the order a finger gives, so the screen sees a user drag and seeks on
        // release.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        drag.onStopTrackingTouch(bar);
    }

    /** The item's lastPos/maxPos as the server now returns them in course.learn. */
    static JSONObject progress(String itemId) throws Exception {
        RequestParams params = new RequestParams();
        // The logged-in user's cookie, so the server returns that user's progress.
        params.setHeader("Cookie", CookieHelper.getCookie());
        params.addBodyParameter("cmd", "course.learn");
        params.addBodyParameter("client", "chinamoocs");
        params.addBodyParameter("course", "101");
        params.addBodyParameter("session", "201");
        params.addBodyParameter("all", "1");
        // A one-element array, since the callback cannot assign a local; it stays null until
        // either callback runs.
        final String[] reply = new String[1];
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                reply[0] = responseInfo.result;
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // An empty reply ends the wait; the parse below then throws instead of waiting for
                // ever.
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
        // Null when no item of the course has that id.
        return null;
    }
}
