/*
 * Tests the online video screens for lecture i1 of course 101 against the test server.
 * NewVideoOnLineActivity streams in the third-party VideoView, and its tests cover the position
 * and learn logs it sends, subtitles, moving to the next lecture, and marking the lecture over
 * after a failed source. VideoOnLineActivity uses the platform VideoView and is driven through
 * ShadowVideoView callbacks. With every network reported down, position and logs must go to the
 * local CourseDbManager store, which persists across tests.
 */
package com.solrifen.zhitu.phone.ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.MyLog;
import com.solrifen.zhitu.phone.entity.course.Lecture;
import com.solrifen.zhitu.phone.ui.CourseMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import io.vov.vitamio.widget.VideoView;
import unnamed.CourseDbManager;
import unnamed.PreferenceUtils;
import unnamed.UserPrefs;

/** The video lecture 函数的概念 (i1) of course 101, opened from the course outline. */
@RunWith(RobolectricTestRunner.class)
public class NewVideoOnLineActivityTest extends AppRunner {

    private ZhituApplication app;
    private CourseMainActivity outline;

    @Before
    public void setUp() throws Exception {
        app = logInToStudy();
        // Opened once per test; each tap on its row makes i1 current and returns the intent the
        // outline would start.
        outline = openOutline();
    }

    private ActivityController<NewVideoOnLineActivity> open() {
        Intent sent = tap(outline, "函数的概念", R.id.lecture_layout);
        // The class check proves the outline routes this video lecture to this screen before the
        // screen is built from the intent.
        assertEquals(NewVideoOnLineActivity.class.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(NewVideoOnLineActivity.class, sent).setup();
    }

    @Test
    public void playsSavesPositionAndLogAndResumesThere() throws Exception {
        ActivityController<NewVideoOnLineActivity> controller = open();
        NewVideoOnLineActivity activity = controller.get();
        assertEquals("函数的概念", ((TextView) activity.findViewById(R.id.lecture_name_txt)).getText().toString());
        VideoView video = activity.findViewById(R.id.onlie_videoview);
        waitFor(() -> video.getCurrentPosition() > 9000);
        // After real playback passes 9 s, the server's lastPos is polled until it passes 8 s; that
        // value is kept to compare with the resumed position.
        waitFor(() -> StudyOutline.progress("i1").getLong("lastPos") > 8000);
        long saved = StudyOutline.progress("i1").getLong("lastPos");
        // Polls the logs the server received for one about item i1 (ii), with action 10 (at), in
        // session 201 (si).
        waitFor(() -> {
            for (JSONObject log : server.learnLogs()) {
                if ("i1".equals(log.optString("ii")) && "10".equals(log.optString("at")) && "201".equals(log.optString("si"))) {
                    return true;
                }
            }
            return false;
        });
        // The screen is closed fully before reopening, so that the second screen starts from what
        // was saved.
        controller.pause().stop().destroy();

        VideoView again = open().get().findViewById(R.id.onlie_videoview);
        waitFor(() -> again.isPlaying());
        // The reopened screen must resume at or after the saved position.
        assertTrue(again.getCurrentPosition() >= saved);
    }

    @Test
    public void showsTheLecturesSubtitles() throws Exception {
        NewVideoOnLineActivity activity = open().get();
        TextView label = activity.findViewById(R.id.mediacontroller_zimu);
        TextView line = activity.findViewById(R.id.textsub);
        // The label and the first subtitle line appear asynchronously, so both are polled.
        waitFor(() -> "中文".equals(label.getText().toString()));
        waitFor(() -> line.getText().toString().startsWith("[zh] 函数的概念"));
    }

    @Test
    public void onceTheStreamIsReadyNextOpensTheNextLectureOfTheCourse() throws Exception {
        NewVideoOnLineActivity activity = open().get();
        VideoView video = activity.findViewById(R.id.onlie_videoview);
        waitFor(() -> video.isPlaying());
        View next = activity.findViewById(R.id.next_btn);
        // Both buttons are checked only after playback has begun.
        assertTrue(next.isClickable() && activity.findViewById(R.id.last_btn).isClickable());

        next.performClick();
        // i2 is the PDF lecture, so Next must start PDFActivity, make i2 current and finish this
        // screen.
        assertEquals(PDFActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("i2", app.lecturePlaylist.getCurrentLecture().lectureId);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLongLectureShowsAndSeeksRightAndNoTickOutlivesTheScreen() throws Exception {
        Intent sent = tap(outline, "函数的概念", R.id.lecture_layout);
        // The url is swapped after the tap but before building, so the screen streams the local
        // 50-minute file.
        app.lecturePlaylist.getCurrentLecture().url = StudyOutline.longVideo();
        ActivityController<NewVideoOnLineActivity> controller = Robolectric.buildActivity(NewVideoOnLineActivity.class, sent).setup();
        StudyOutline.playLongVideoThenClose(controller);
        // No message 1 may remain on progressHandler once the screen is destroyed.
        assertFalse(controller.get().progressHandler.hasMessages(1));
    }

    @Test
    public void afterAFailedSourceTheOtherOnesEndMarksTheLectureOver() throws Exception {
        Intent sent = tap(outline, "函数的概念", R.id.lecture_layout);
        Lecture lecture = app.lecturePlaylist.getCurrentLecture();
        lecture.url = "/none.mp4";
        // isOver is reset to 0 so that a later 1 can only come from this run.
        lecture.isOver = 0;
        NewVideoOnLineActivity activity = Robolectric.buildActivity(NewVideoOnLineActivity.class, sent).setup().get();
        VideoView video = activity.findViewById(R.id.onlie_videoview);
        // Draining the looper lets the failure of the bad url be handled before the other source
        // is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.gongwang).performClick();
        waitFor(() -> video.isPlaying());
        // Seeking to 500 ms before the end lets playback complete, which must set isOver to 1.
        video.seekTo(video.getDuration() - 500);
        waitFor(() -> lecture.isOver == 1);
    }

    @Test
    public void theAndroidPlayerScreenHandlesLongLecturesARecoveredErrorAndAnOfflineBack() throws Exception {
        tap(outline, "函数的概念", R.id.lecture_layout);
        // isOver starts at 0 so completion's effect is visible.
        app.lecturePlaylist.getCurrentLecture().isOver = 0;
        ActivityController<VideoOnLineActivity> controller = Robolectric.buildActivity(VideoOnLineActivity.class).setup();
        VideoOnLineActivity activity = controller.get();
        android.widget.VideoView video = activity.findViewById(R.id.onlie_videoview);
        ShadowVideoView player = shadowOf(video);
        // An error arrives before prepare; the prepared call that follows must still set the
        // screen up.
        player.getOnErrorListener().onError(null, 1, 0);
        player.setDuration(3000000);
        player.getOnPreparedListener().onPrepared(null);
        video.seekTo(2400000);
        // Once idle, the bar shows 2400000 / 3000000 * 1000 = 800.
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = activity.findViewById(R.id.video_pb_seekbar);
        assertEquals(800, bar.getProgress());
        StudyOutline.drag(bar, 750);
        // Dragging to 750 seeks to 750 * 3000000 / 1000 = 2250000 ms.
        assertEquals(2250000, video.getCurrentPosition());
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(1, app.lecturePlaylist.getCurrentLecture().isOver);

        shadowOf(Looper.getMainLooper()).idle();
        // The network is reported down before the back key, so that key's log must land in the
        // local store.
        StudyOutline.disconnect(app);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().stop().destroy();
        assertFalse(activity.progressHandler.hasMessages(1));
        // The store outlives the test (DbHelper's one helper per process): the log is marked sent after.
        long userId = UserPrefs.getUserId(PreferenceManager.getDefaultSharedPreferences(app));
        CourseDbManager store = new CourseDbManager(app);
        List<String> actions = new ArrayList<>();
        // The logs are read and then marked sent before the assert, so the shared store is left
        // clean even if the assert fails; only action 50 (back) is expected there.
        for (MyLog log : store.getUnsyncedLogs(userId)) {
            actions.add(log.at);
        }
        store.resetLogUpdateFlags(userId);
        assertEquals("[50]", actions.toString());
    }

    @Test
    public void withoutNetworkKeepsPositionAndLogLocally() throws Exception {
        Intent sent = tap(outline, "函数的概念", R.id.lecture_layout);
        // Disconnecting before the screen opens makes the position and logs stay in the local
        // store.
        StudyOutline.disconnect(app);
        NewVideoOnLineActivity activity = Robolectric.buildActivity(NewVideoOnLineActivity.class, sent).setup().get();
        VideoView video = activity.findViewById(R.id.onlie_videoview);
        waitFor(() -> video.getCurrentPosition() > 9000);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        long userId = UserPrefs.getUserId(PreferenceManager.getDefaultSharedPreferences(app));
        CourseDbManager store = new CourseDbManager(app);
        Lecture local = null;
        // The last i1 entry among the store's lectures to update must hold a position past 8 s.
        for (Lecture l : store.getLecturesToUpdate(userId)) {
            if ("i1".equals(l.lectureId)) {
                local = l;
            }
        }
        assertTrue(local != null && local.lastPos > 8000);
        // The local log keeps each action under "at" (play 10, back key 50), as the upload sends it.
        List<String> actions = new ArrayList<>();
        for (MyLog log : store.getUnsyncedLogs(userId)) {
            actions.add(log.at);
        }
        assertEquals("[10, 50]", actions.toString());
        // The server still holds 0 for i1, which shows nothing was sent.
        assertEquals(0, StudyOutline.progress("i1").getLong("lastPos"));
    }

    @Test
    public void theMobileNetworkSwitchSavedInSettingsHoldsFromAppStart() throws Exception {
        // Saved on the settings screen, then the app started again: lectures open off Wi-Fi at once.
        app.mobileNetworkAllowed = false;
        PreferenceUtils.putString(app, "Setting", app.wifiTag, "1");
        app.onCreate();
        assertEquals(NewVideoOnLineActivity.class.getName(),
                tap(outline, "函数的概念", R.id.lecture_layout).getComponent().getClassName());
    }
}
