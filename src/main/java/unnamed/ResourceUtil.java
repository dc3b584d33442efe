/*
 * Loads a drawable by resource id through ContextCompat, which chooses the right call for the
 * running Android version.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Resource lookups that need a context.
 */
public class ResourceUtil {
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
