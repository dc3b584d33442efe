// Stand-in for JPush's JPushInterface (push service, not served by any registry here): own code written from this app's callers. It only logs.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/** No push service here: the calls are logged and nothing is registered. */
public final class JPushInterface {

    private static final String TAG = "JPushInterface";

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    public static void init(Context context) {
        Log.d(TAG, "init (stand-in, no push service) for " + (context == null ? "null" : context.getPackageName()));
    }
}
