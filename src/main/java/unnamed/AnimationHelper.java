package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs animation steps one frame apart on the main thread.
 */
public class AnimationHelper {
    /**
     * Integer division gives 16 ms, which is slightly faster than 60 frames a second.
     */
    private static final int FRAME_DURATION = 1000 / 60;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void requestAnimationFrame(Runnable runnable) {
        // A fixed delay that is not synced to the display's refresh.
        handler.postDelayed(runnable, FRAME_DURATION);
    }
}
