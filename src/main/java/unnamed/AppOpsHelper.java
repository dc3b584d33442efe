/*
 * Thin static wrappers over AppOpsManager: one maps a permission name to its app-op name, the
 * other records that an op was used on behalf of another package.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;

class AppOpsHelper {
    public static String permissionToOp(String permission){
        return AppOpsManager.permissionToOp(permission);
    }

    public static int noteProxyOp2(Context context, String op, String proxiedPackageName){
        // The manager is fetched from the given context on every call, and the result is the mode
        // that noteProxyOp returns.
        AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
        return appOpsManager.noteProxyOp(op, proxiedPackageName);
    }
}
