/*
 * Tests the offline video screens. In the first test, a lecture is really downloaded through the
 * outline and then played from its file in the third-party VideoView. Other tests mark a lecture
 * downloaded to StudyOutline's 50-minute file and check the bar math, the subtitle label, and that
 * no tick stays queued after closing. VideoOffLineActivity uses the platform VideoView and is
 * driven through ShadowVideoView callbacks instead. Downloads queued through the outline outlive
 * the test, so tearDown deletes them whenever a test opened the outline.
 */
package com.solrifen.zhitu.phone.ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.DownloadInfo;
import com.solrifen.zhitu.phone.entity.course.Lecture;
import com.solrifen.zhitu.phone.ui.CourseMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import io.vov.vitamio.widget.VideoView;
import unnamed.CourseDbManager;

@RunWith(RobolectricTestRunner.class)
public class NewVideoOffLineActivityTest extends AppRunner {

    private ZhituApplication app;
    /**
     * Set only by the test that downloads through the outline; tearDown uses it to know there is
     * something to delete.
     */
    private CourseMainActivity outline;

    @Before
    public void setUp() throws Exception {
        app = logInToStudy();
    }

    @After
    public void tearDown() {
        // The download list outlives the test (DownloadService's manager): delete all as the outline does.
        if (outline != null) {
            outline.findViewById(R.id.coursemain_deleteall).performClick();
            // Delete all asks for confirmation; the positive button is pressed and the looper
            // drained so the deletion finishes before the next test.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aDownloadedLectureOpensOfflineAndPlaysTheFile() throws Exception {
        outline = openOutline();
        // The row's download button, then the row itself once the file is there.
        row(outline, "函数的概念").findViewById(R.id.file_layout).performClick();
        DownloadInfo info = outline.downloadManager.getDownloadInfo(42, "i1");
        // The download runs off the main thread, so its state is polled; SUCCESS plus a non-empty
        // file mean the row will open offline.
        waitFor(() -> info.getState() == HttpHandler.State.SUCCESS);
        assertTrue(new File(info.getFileSavePath()).length() > 0);
        // With the file present, tapping the row must route to the offline screen rather than the
        // online one.
        Intent sent = tap(outline, "函数的概念", R.id.lecture_layout);
        assertEquals(NewVideoOffLineActivity.class.getName(), sent.getComponent().getClassName());

        NewVideoOffLineActivity activity = Robolectric.buildActivity(NewVideoOffLineActivity.class, sent).setup().get();
        VideoView video = activity.findViewById(R.id.onlie_videoview);
        // This is real playback of the downloaded file; a position past 1000 ms shows it is
        // advancing.
        waitFor(() -> video.isPlaying() && video.getCurrentPosition() > 1000);
        // A stream would show the loading spinner; the local file needs none.
        assertEquals(null, ((ViewGroup) activity.findViewById(R.id.video_layout)).findViewWithTag("progressbar"));
        // After opening, the current lecture must point to the downloaded file's path.
        assertEquals(info.getFileSavePath(), app.lecturePlaylist.getCurrentLecture().filePath);

        // While the finger is on the thumb the progress tick is stopped, so the thumb stays put.
        SeekBar seekBar = activity.findViewById(R.id.video_pb_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // From onStartTrackingTouch on, the activity must stop moving the thumb.
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(0);
        // Waiting until 3000 ms lets several ticks pass; progress still at 0 shows none of them
        // touched the bar.
        waitFor(() -> video.getCurrentPosition() > 3000);
        assertEquals(0, seekBar.getProgress());
    }

    /** The lecture 函数的概念 made current in the outline, marked downloaded to a 50-minute file. */
    private Lecture downloadedLongLecture() throws Exception {
        tap(openOutline(), "函数的概念", R.id.lecture_layout);
        Lecture lecture = app.lecturePlaylist.getCurrentLecture();
        // Marks i1 as downloaded without downloading, pointing it at the 50-minute file.
        lecture.downStatus = 3;
        lecture.filePath = StudyOutline.longVideo();
        return lecture;
    }

    @Test
    public void aLongLectureWithOneOfItsSubtitlesCachedShowsAndSeeksRight() throws Exception {
        Lecture lecture = downloadedLongLecture();
        // Of its subtitles 中文 and English only the first is cached while the screen opens (the store outlives the test).
        CourseDbManager store = new CourseDbManager(app);
        // zh gets an existing temporary file and en an empty path, so only the first language
        // counts as cached.
        store.updateSubtitlePath(lecture.userId, lecture, "zh", File.createTempFile("sub", ".srt").getPath());
        store.updateSubtitlePath(lecture.userId, lecture, "en", "");
        ActivityController<NewVideoOffLineActivity> controller = Robolectric.buildActivity(NewVideoOffLineActivity.class).setup();
        NewVideoOffLineActivity activity = controller.get();
        // The zh path is cleared right after the screen is built, so the label must have been
        // chosen at open time, and the persistent store keeps no path for later tests.
        store.updateSubtitlePath(lecture.userId, lecture, "zh", "");
        assertEquals("中文", ((TextView) activity.findViewById(R.id.mediacontroller_zimu)).getText().toString());
        assertTrue(activity.findViewById(R.id.mediacontroller_zimulayout).isClickable());

        StudyOutline.playLongVideoThenClose(controller);
        // After destroy, no message 2 may remain on the screen's handler.
        assertFalse(activity.handler.hasMessages(2));
    }

    @Test
    public void theAndroidPlayerScreenStopsItsTickOnPauseAndAtBack() throws Exception {
        downloadedLongLecture();
        ActivityController<VideoOffLineActivity> controller = Robolectric.buildActivity(VideoOffLineActivity.class).setup();
        VideoOffLineActivity activity = controller.get();
        // This screen uses the platform VideoView, so playback is faked through its shadow.
        ShadowVideoView player = shadowOf((android.widget.VideoView) activity.findViewById(R.id.offlie_videoview));
        player.setDuration(600000);
        // Reported prepared with a duration of 600000 ms.
        player.getOnPreparedListener().onPrepared(null);
        activity.findViewById(R.id.video_play_btn).performClick();
        // Clicking play pauses, and the pause must clear both messages 1 and 2.
        assertFalse(activity.handler.hasMessages(1) || activity.handler.hasMessages(2));

        activity.findViewById(R.id.video_play_btn).performClick();
        // The back key followed by the full lifecycle end must leave no message 2 queued.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().stop().destroy();
        assertFalse(activity.handler.hasMessages(2));
    }
}
