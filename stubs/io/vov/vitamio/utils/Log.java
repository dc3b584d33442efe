// Stand-in for Vitamio's utils.Log (not served by any registry here): own code written from this app's callers.
package io.vov.vitamio.utils;

/** Forwards to android.util.Log. */
public final class Log {

    private Log() {
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
