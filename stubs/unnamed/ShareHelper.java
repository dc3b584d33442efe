// Stand-in for the share SDK's share preparation (no registry serves the SDK here): own code written from this app's callers.
package unnamed;

import android.app.Activity;

/**
 * Prepares sharing before a ShareDialog is shown. The share SDK is not available here: shares go
 * through the system's send chooser (see ShareDialog).
 */
public class ShareHelper {
    private static final String TAG = "ShareHelper";

    public static void share(Activity activity) {
        AppLog.d(TAG, "share from " + activity.getClass().getSimpleName());
    }
}
