/*
 * Reads the IBinder stored under a key in a Bundle through the support library's BundleCompat, on
 * every API level.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.BundleCompat;

public final class BinderCompat {

    public static IBinder getBinder(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= 18) {
            return BundleCompat.getBinder(bundle, key);
        }
        return BundleCompat.getBinder(bundle, key);
    }

}
