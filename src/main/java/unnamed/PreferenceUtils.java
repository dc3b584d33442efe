/*
 * Opens the given private file on each call, so callers choose which file to use. A put commits at
 * once and blocks until the value is written.
 */
package unnamed;

import android.content.Context;

/**
 * String values in a named SharedPreferences file ("Setting", "WelcomeActivity").
 */
public class PreferenceUtils {

    public static String getString(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
