package unnamed;

import android.os.Environment;

/**
 * The server addresses and the app's folders. The gateway URL is a setting: the system property
 * "mooc.server.url" (default http://localhost:8686/api/); the images come from the same server.
 */
public class ApiUrls {
    /**
     * Read once, when the class loads.
     */
    public static String baseUrl = System.getProperty("mooc.server.url", "http://localhost:8686/api/");
    /**
     * Copies baseUrl at class load. A later change to baseUrl does not carry over.
     */
    public static String imageBaseUrl = baseUrl;
    /**
     * Built from external storage at class load, and always ends in "/".
     */
    public static final String appCacheDir = Environment.getExternalStorageDirectory().getPath() + "/zhitu/";
    public static final String cacheDir = appCacheDir + "attachment/";
    public static final String imageDir = appCacheDir + "images/";
    public static final String apkSaveDir = appCacheDir + "apk/";
}
