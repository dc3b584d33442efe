/*
 * Drives the audio lecture screen under Robolectric. Each test logs in, makes lecture i1 current
 * from the outline and builds AudioActivity directly, then fires the player's prepared, error and
 * completion callbacks by hand. Saved progress is checked against the server's course.learn reply
 * through StudyOutline.progress. The progress tick is checked through the message queue of the
 * activity's progressHandler.
 */
package com.solrifen.zhitu.phone.ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.course.Lecture;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.PreferenceUtils;

/**
 * The audio screen on lecture 函数的概念 (i1) chosen in the course outline. Nothing in the app opens
 * AudioActivity (no item type or branch leads to it), so it is started here with the lecture the
 * outline made current. Its android.widget.VideoView is Robolectric's stand-in: the test reports
 * prepared/error/completion and moves its position.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest extends AppRunner {

    /**
     * Returned by the login helper; its lecturePlaylist holds the current lecture that
     * AudioActivity reads when built, so setUp must run before any activity exists.
     */
    private ZhituApplication app;

    @Before
    public void setUp() throws Exception {
        app = logInToStudy();
        // The tap only makes i1 current; its returned intent is dropped because the tests build
        // the activity themselves.
        tap(openOutline(), "函数的概念", R.id.lecture_layout);
    }

    private static ShadowVideoView player(AudioActivity activity) {
        // Shadow of the screen's platform VideoView, used to read the URI the activity set, set a
        // duration and call the listeners the activity registered.
        return shadowOf((VideoView) activity.findViewById(R.id.video_view));
    }

    /** Opens the screen on the lecture's stream, which the player reports prepared (10 minutes long). */
    private AudioActivity play() {
        AudioActivity activity = Robolectric.buildActivity(AudioActivity.class).setup().get();
        // The activity must already have handed the current lecture's url to the player during
        // setup, before any playback is faked.
        assertEquals(app.lecturePlaylist.getCurrentLecture().url, player(activity).getVideoURIString());
        // The duration is set before onPrepared, so the activity sees 600000 ms (10 minutes) when
        // it reacts to being prepared.
        player(activity).setDuration(600000);
        player(activity).getOnPreparedListener().onPrepared(null);
        return activity;
    }

    @Test
    public void playsTheLectureAndSavesThePosition() throws Exception {
        VideoView video = play().findViewById(R.id.video_view);
        // Being prepared is enough for the screen to start playing.
        assertTrue(video.isPlaying());
        video.seekTo(9000);
        // The position reaches the server asynchronously, so the reply is polled; maxPos equals
        // lastPos because nothing further was played.
        waitFor(() -> StudyOutline.progress("i1").getLong("lastPos") == 9000);
        assertEquals(9000, StudyOutline.progress("i1").getLong("maxPos"));
    }

    @Test
    public void anUnfinishedLectureCannotBeDraggedPastWhereItWasPlayed() throws Exception {
        AudioActivity activity = play();
        VideoView video = activity.findViewById(R.id.video_view);
        video.seekTo(9000);
        // The drag limit below depends on the activity having recorded 9000 ms as the furthest
        // point played.
        waitFor(() -> app.lecturePlaylist.getCurrentLecture().maxPos == 9000);
        SeekBar bar = activity.findViewById(R.id.video_pb_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // On a 1000-step bar, 500 is 300000 ms into the 600000 ms track, far past the 9000 ms
        // played.
        bar.setProgress(500, false);
        drag.onStopTrackingTouch(bar);
        // The drag past maxPos is refused, so the player stays at 9000 ms.
        assertEquals(9000, video.getCurrentPosition());
    }

    @Test
    public void aLongDownloadedLectureShowsAndSeeksRightAndItsPollEndsOnPauseAndAtDestroy() throws Exception {
        Lecture lecture = app.lecturePlaylist.getCurrentLecture();
        // downStatus 3 with a filePath makes the screen play the local file, whose header gives 50
        // minutes.
        lecture.downStatus = 3;
        lecture.filePath = StudyOutline.longVideo();
        ActivityController<AudioActivity> controller = Robolectric.buildActivity(AudioActivity.class).setup();
        AudioActivity activity = controller.get();
        VideoView video = activity.findViewById(R.id.video_view);
        SeekBar bar = activity.findViewById(R.id.video_pb_seekbar);
        // 3000000 ms makes position times 1000 exceed the int range, so the bar math is checked
        // near that limit.
        player(activity).setDuration(3000000);
        player(activity).getOnPreparedListener().onPrepared(null);
        video.seekTo(2400000);
        // Lets the tick run for 200 ms of looper time: 2400000 / 3000000 * 1000 = 800.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(800, bar.getProgress());
        StudyOutline.drag(bar, 750);
        // 750 of 1000 maps back to 750 * 3000000 / 1000 = 2250000 ms.
        assertEquals(2250000, video.getCurrentPosition());

        // Clicking play while playing pauses, and the pause must leave neither message 1 nor 2
        // queued.
        activity.findViewById(R.id.video_play_btn).performClick();
        assertFalse(activity.progressHandler.hasMessages(1) || activity.progressHandler.hasMessages(2));
        // Playback is resumed so that the lifecycle end starts from a running tick, which it must
        // also clear.
        activity.findViewById(R.id.video_play_btn).performClick();
        controller.pause().stop().destroy();
        assertFalse(activity.progressHandler.hasMessages(1) || activity.progressHandler.hasMessages(2));
    }

    @Test
    public void aFailedPlaybackTellsTheUserAndCloses() {
        AudioActivity activity = play();
        player(activity).getOnErrorListener().onError(null, 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("音频播放失败，请稍候重试", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog and draining the looper must finish the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withAutoPlayNextSavedTheEndOpensTheNextLecture() {
        // The switch saved on the settings screen, and the app started again.
        PreferenceUtils.putString(app, "Setting", app.nextTag, "1");
        // onCreate rereads the Setting preferences, so it must run after the put and before the
        // activity is built.
        app.onCreate();
        AudioActivity activity = play();
        // i2 is the PDF lecture, so completion must make it current and start PDFActivity.
        player(activity).getOnCompletionListener().onCompletion(null);
        assertEquals(PDFActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("i2", app.lecturePlaylist.getCurrentLecture().lectureId);
    }
}
