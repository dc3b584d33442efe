package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.module.basis.system.permission.PermissionItem;

/**
 * Checks the runtime permissions of a list of PermissionItems for an activity.
 */
public class PermissionHelper {
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets each item's auth to whether it is granted; returns true when any item is still missing.
     */
    public boolean checkPermissions(PermissionItem[] items) {
        boolean missing = false;
        // A null array reports nothing missing and changes no item.
        if (items == null) {
            return false;
        }
        for (PermissionItem item : items) {
            // Every item is checked even after one is found missing, so each item's auth is
            // current on return.
            item.auth = ContextCompat.checkSelfPermission(activity, item.permission) == PackageManager.PERMISSION_GRANTED;
            if (!item.auth) {
                missing = true;
            }
        }
        return missing;
    }
}
