/*
 * Presenter fragment with no presenter and no title bar whose whole page is the root view of the
 * holder from createRootHolder. With no presenter, the base class calls onViewReady itself, and it
 * does nothing here.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class BaseViewHolderFragment extends BasePresenterFragment {
    protected abstract BaseViewHolder createRootHolder();

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected View getContentView() {
        // A new holder is created on every call.
        return createRootHolder().getRootView();
    }

    public FragmentActivity requireHostActivity() {
        return getHostActivity();
    }

    @Override
    public void onViewReady() {
    }
}
