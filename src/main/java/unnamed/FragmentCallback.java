/*
 * Callback contract that reports each fragment event (attached, selected, changed) together with
 * its activity.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;

public interface FragmentCallback {
    void onFragmentAttached(Activity activity, Fragment fragment);
    void onFragmentSelected(Activity activity, Fragment fragment);
    void onFragmentChanged(Activity activity, Fragment fragment);
}
