package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

public final class BinderCompat {

    /**
     * API 18 and above uses BundleBinderApi18, and lower levels use the legacy path.
     */
    public static IBinder getBinder(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= 18) {
            return BundleBinderApi18.getBinder(bundle, key);
        }
        return BundleBinderLegacy.getBinder(bundle, key);
    }

}
