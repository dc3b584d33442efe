/*
 * Passes each message to android.util.Log at the matching level. String.valueOf turns a null
 * message into "null", so Log never receives null.
 */
package unnamed;

import android.util.Log;

/**
 * The app's log: android.util.Log under a tag.
 */
public class AppLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
