// Stand-in for Vitamio's widget.MediaController (not served by any registry here): own code written from this app's callers.
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** Only constructed and handed to VideoView.setMediaController; with one set, taps on the video toggle play/pause. */
public class MediaController extends FrameLayout {

    /**
     * This draws no controls, unlike Vitamio's play button and seek bar.
     */
    public MediaController(Context context) {
        super(context);
    }
}
