/*
 * Starts the sample video activity and lets the main looper run its pending work, then checks that
 * the video reports a positive duration. A click on button2 must then request landscape
 * orientation.
 */
package io.vov.vitamio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.vov.vitamio.widget.VideoView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest extends AppRunner {

    @Test
    public void loadsTheSampleAndGoesFullScreen() throws Exception {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        VideoView video = activity.findViewById(R.id.surface_view);
        // The duration is read only after this idle, once the work queued during setup has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(video.getDuration() > 0);
        activity.findViewById(R.id.button2).performClick();
        // getRequestedOrientation reads what the click asked for at once; no looper time is
        // needed.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
