package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * App-wide settings given by the Application at start (AppFlags.init) and the network state kept
 * by NetworkConnectChangedReceiver.
 */
public class AppFlags {
    public static Context appContext;
    public static int appType;
    public static String appId;
    /** Name of the SharedPreferences file the app's PrefUtil store uses. */
    public static String prefsName;
    public static String tag;
    public static String cacheDir;
    public static FragmentCallback fragmentCallback;

    /** Set once NetworkConnectChangedReceiver is registered, so it is registered only once. */
    public static boolean receiverRegistered = false;
    /** Written by NetworkConnectChangedReceiver; taken as connected until a broadcast says otherwise. */
    public static boolean networkConnected = true;
    public static int networkType = -1;
    public static String networkTypeName;
    /** Whether ImageLoader may fetch remote images it has no local copy of. */
    public static boolean imageDownloadEnabled = true;

    public static void init(int type, Context context, boolean debug, String id, String prefs, String logTag,
                            String cachePath, FragmentCallback callback) {
        appType = type;
        appContext = context.getApplicationContext();
        DebugLog.DEBUG = debug;
        appId = id;
        prefsName = prefs;
        PrefUtil.init(appContext, prefs);
        tag = logTag;
        cacheDir = cachePath;
        fragmentCallback = callback;
        PrefUtil.init(appContext, prefs);
    }

    /**
     * Copies every stored preference into configMap as a string.
     */
    public static void loadConfig(Map<String, String> configMap, SharedPreferences preferences) {
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            configMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }
}
