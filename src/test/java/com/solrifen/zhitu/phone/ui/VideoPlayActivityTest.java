/*
 * Tests the course trailer. TestNetwork.connect sets Wi-Fi or mobile as the active network, and
 * openDetail opens the course detail. Clicking the detail's video_pause_btn either starts
 * VideoPlayActivity with the trailer URL in "uid" or, off Wi-Fi, asks for confirmation first. On
 * Wi-Fi the player screen is kept as a controller, so the test can pause, stop and destroy it and
 * then check that its progress messages are gone.
 */
package com.solrifen.zhitu.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 6: the course trailer, opened from the course detail's play button. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest extends AppRunner {
    @Test
    public void trailerPlaysOnWifi() throws Exception {
        TestNetwork.connect(true);
        CourseInfoActivity detail = openDetail("101", "201");
        detail.findViewById(R.id.video_pause_btn).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        String trailer = next.getStringExtra("uid");
        // Only the path is checked, because the host comes from the test server's address.
        assertTrue(trailer.endsWith("/files/v/trailer201.mp4"));

        ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class, next).setup();
        VideoPlayActivity play = screen.get();
        final VideoView video = play.findViewById(R.id.onlie_videoview);
        // Playback starts asynchronously; a position above 0 shows the video is actually running.
        waitFor(() -> video.isPlaying() && video.getCurrentPosition() > 0);
        assertTrue(video.isPlaying());
        // The video view keeps its source in a private field named uri, which is read by
        // reflection.
        assertEquals(trailer, ReflectionHelpers.getField(video, "uri").toString());
        assertEquals(View.GONE, play.findViewById(R.id.video_pause_btn).getVisibility());
        // The duration text shows minutes and seconds, so a 60-second trailer reads "01:00".
        assertEquals("01:00", ((TextView) play.findViewById(R.id.video_duration)).getText().toString());

        // The play button pauses it.
        play.findViewById(R.id.video_play_btn).performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.findViewById(R.id.video_pause_btn).getVisibility());

        // Played again, then left: the progress poll ends with the screen.
        play.findViewById(R.id.video_play_btn).performClick();
        // While playing, progressHandler holds a message with what = 1 for the next progress
        // update; after the screen is destroyed, none remains.
        assertTrue(play.progressHandler.hasMessages(1));
        screen.pause().stop().destroy();
        assertFalse(play.progressHandler.hasMessages(1));
    }

    @Test
    public void offWifiTheTrailerWaitsForConfirmation() throws Exception {
        TestNetwork.connect(false);
        CourseInfoActivity detail = openDetail("101", "201");
        detail.findViewById(R.id.video_pause_btn).performClick();
        // Nothing is started before the dialog is answered.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前不是WiFi网络，如需移动播放请到设置界面打开开关", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts, which starts the player with the same
        // trailer.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("uid").endsWith("/files/v/trailer201.mp4"));
    }
}
