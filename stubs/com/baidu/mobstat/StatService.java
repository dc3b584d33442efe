// Stand-in for Baidu mobstat's StatService (analytics, not served by any registry here): own code written from this app's callers. It only logs.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/** Page and event statistics go to the log only; nothing is sent anywhere. */
public final class StatService {

    private static final String TAG = "StatService";

    private StatService() {
    }

    public static void setAppKey(String appKey) {
        Log.d(TAG, "setAppKey " + appKey);
    }

    public static void setDebugOn(boolean debugOn) {
        Log.d(TAG, "setDebugOn " + debugOn);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + name(context));
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        Log.d(TAG, "onEvent " + eventId + " label=" + label + " count=" + count);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
