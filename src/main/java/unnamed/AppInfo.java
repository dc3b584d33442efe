/*
 * Reads versionCode through AppHelper's context; any failure, including AppHelper not yet
 * initialised, yields 1.
 */
package unnamed;

import android.content.Context;

/**
 * The installed app's version.
 */
public class AppInfo {

    public static int getVersionCode() {
        try {
            Context context = AppHelper.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 1;
        }
    }
}
