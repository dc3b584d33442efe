/*
 * Logs under one tag through android.util.Log; i and v write only while DEBUG is true, but e
 * always writes. String.valueOf turns a null message into "null".
 */
package unnamed;

import android.util.Log;

/**
 * Debug-only log; DEBUG is the debug flag given to AppFlags.init.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";
    public static boolean DEBUG = false;

    public static void i(String msg) {
        if (DEBUG) Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String msg, Throwable t) {
        if (DEBUG) Log.i(TAG, String.valueOf(msg), t);
    }

    public static void v(String msg) {
        if (DEBUG) Log.v(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
