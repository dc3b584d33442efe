package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.module.basis.ui.activity.BaseActivity;
import com.module.basis.ui.loading.LoadingPager;

/**
 * Base of the app's pages: the page view from createRootView is shown through a LoadingPager
 * driven by getLoadResult. The page on show is the top fragment, which gets the back press.
 */
public abstract class ActivityFragment extends Fragment {
    /**
     * Static, so there is one top page per process. The last page attached, resumed or unhidden
     * wins.
     */
    private static ActivityFragment topFragment;
    private LoadingPager loadingPager;

    public static ActivityFragment getTopFragment() {
        return topFragment;
    }

    public abstract String getPageTag();

    public String getFragmentTag() {
        return getPageTag();
    }

    /** When true the page loads only once it is visible to the user. */
    public boolean isLazyLoad() {
        return false;
    }

    /** When true the page view is kept and reused when the view is created again. */
    protected boolean isRetainState() {
        return false;
    }

    protected abstract View createRootView();

    /** Runs on a pool thread; its result picks the loading, error, empty or page view. */
    protected abstract LoadingPager.LoadResult getLoadResult();

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /** Returns true when the page consumed the back press. */
    public boolean onGoBack() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set again on resume and unhide, so the page on show takes the back press.
        setTop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new pager is made on every view creation unless the state is retained.
        if (loadingPager == null || !isRetainState()) {
            loadingPager = new LoadingPager(getActivity()) {
                @Override
                public View createSuccessView() {
                    return createRootView();
                }

                @Override
                public LoadResult loadData() {
                    return getLoadResult();
                }
            };
        } else {
            // A retained pager still has its old parent and must be detached before it is returned
            // as the view again.
            BaseActivity.removeSelfFromParent(loadingPager);
        }
        // Non-lazy pages load at once. A lazy page loads here only if it is already visible;
        // otherwise setUserVisibleHint starts it.
        if (!isLazyLoad() || getUserVisibleHint()) {
            loadingPager.show();
        }
        return loadingPager;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists. A null pager is then left to onCreateView.
        if (isVisibleToUser && isLazyLoad() && loadingPager != null) {
            loadingPager.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setTop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only if this is still the top page, so a newer top is not dropped.
        if (topFragment == this) {
            topFragment = null;
        }
    }

    private void setTop() {
        topFragment = this;
        // Host activities that are EventListeners are told the current page as well.
        if (getActivity() instanceof EventListener) {
            ((EventListener) getActivity()).setCurrentFragment(this);
        }
    }
}
