/*
 * Keeps the context and file name in static fields and opens the named private file on every call.
 * Each put writes one key with commit, which writes synchronously and blocks the caller until the
 * file is written.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's own preferences file, the one named in AppFlags.init ("zhitu_sp").
 * AppFlags.init calls init(context, prefsName) before anything reads or writes here.
 */
public class PrefUtil {
    private static Context context;
    private static String prefsName;

    /**
     * Both values are held statically for the life of the process; a second call replaces them.
     */
    public static void init(Context appContext, String name) {
        context = appContext;
        prefsName = name;
    }

    /**
     * Before init, context is null and this throws a NullPointerException.
     */
    public static SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * The getters return defValue when the key is missing; a key stored under another type throws
     * ClassCastException.
     */
    public static String getString(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSharedPreferences().getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getSharedPreferences().getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit's boolean result is not passed on, so callers cannot tell whether the write
        // succeeded.
        getSharedPreferences().edit().putString(key, value).commit();
    }

    public static void putInt(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    public static void putLong(String key, long value) {
        getSharedPreferences().edit().putLong(key, value).commit();
    }
}
