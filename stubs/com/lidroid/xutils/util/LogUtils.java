// Stand-in for xUtils 2's LogUtils (not served by any registry here): own code written from this app's callers.
package com.lidroid.xutils.util;

import android.util.Log;

/** Only e(String, Throwable) is called; it logs through android.util.Log under the caller's class name. */
public final class LogUtils {

    private LogUtils() {
    }

    public static void e(String msg, Throwable tr) {
        // xUtils adds the caller's method and line number to the tag, but this stub uses only the
        // short class name.
        Log.e(callerTag(), String.valueOf(msg), tr);
    }

    private static String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // [0] callerTag, [1] e, [2] the caller
        if (trace.length > 2) {
            String cls = trace[2].getClassName();
            int dot = cls.lastIndexOf('.');
            String tag = dot >= 0 ? cls.substring(dot + 1) : cls;
            return tag.length() > 23 ? tag.substring(0, 23) : tag;
        }
        return "LogUtils";
    }
}
