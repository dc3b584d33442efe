/*
 * Fragment base that creates a presenter from a class, attaches itself as the presenter's view,
 * builds the page content and can wrap it under a title bar. Page info is created lazily on the
 * first tag or title request and then reused. With a presenter, notifyReady triggers onViewReady
 * on this fragment before the title bar is added. Without one, the fragment calls onViewReady
 * itself after wrapping.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.basis.ui.loading.LoadingPager;

/**
 * 只希望显示简单标题时候的 fragment基类
 */
public abstract class BasePresenterFragment<P extends Presenter> extends ActivityFragment implements PresenterView {
    private PageInfo pageInfo;
    /**
     * Null when getPresenterClass returns null or instantiation fails.
     */
    protected P presenter;
    /**
     * Assigned only while wrapping, so it stays null when hasTitleBar returns false.
     */
    protected TitleBar titleBar;

    protected abstract Class<P> getPresenterClass();

    protected abstract PageInfo createPageInfo();

    /**
     * Runs inside the fragment constructor, so getPresenterClass cannot use subclass fields, which
     * are not initialized yet. newInstance needs an accessible no-arg constructor, and any failure
     * leaves presenter null and is logged only in debug builds.
     */
    public BasePresenterFragment() {
        try {
            Class<?> targetClass = getPresenterClass();
            if (targetClass != null) {
                presenter = (P) targetClass.newInstance();
                presenter.attachHost(this);
            }
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.i(e.getMessage(), e);
            }
        }
    }

    @Override
    public boolean isLazyLoad() {
        return false;
    }

    @Override
    public String getPageTag() {
        if (pageInfo == null) {
            pageInfo = createPageInfo();
        }
        return pageInfo.getTag();
    }

    /**
     * The content view is built first, so onViewReady always runs after it exists. With a
     * presenter, titleBar is still null at that point; without one, titleBar is already set when a
     * title bar is used.
     */
    @Override
    protected View createRootView() {
        View result = getContentView();
        if (presenter != null) {
            presenter.notifyReady();
        }
        if (hasTitleBar()) {
            result = wrapWithTitleBar(result);
        }
        if (presenter == null) {
            onViewReady();
        }
        return result;
    }

    protected boolean hasTitleBar() {
        return true;
    }

    /**
     * Inflates the shared frame, puts the new title bar into the title container and the content
     * into the content container, stretching the content to fill it.
     */
    private View wrapWithTitleBar(View contentView) {
        View rootView = View.inflate(AppHelper.getContext(), AppResources.Layout.fragment_base_write_bg, null);
        if (isTransparentBackground()) {
            rootView.setBackgroundDrawable(null);
        }
        RelativeLayout container = ((RelativeLayout) rootView.findViewById(AppResources.Id.rl_title_container));
        titleBar = createTitleBar();
        container.addView(titleBar.getRootView());


        RelativeLayout contentContainer = ((RelativeLayout) rootView.findViewById(AppResources.Id.rl_content));
        if (contentView.getLayoutParams() == null) {
            contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            // -1 is MATCH_PARENT; existing params keep their other settings, such as margins.
            contentView.getLayoutParams().width = -1;
            contentView.getLayoutParams().height = -1;
        }
        contentContainer.addView(contentView);
        return rootView;
    }

    protected boolean isTransparentBackground() {
        return false;
    }

    protected TitleBar createTitleBar() {

        // Unlike the bar in BaseListFragment, back button visibility and title view setup are
        // delegated to overridable methods.
        return new TitleBar() {

            @Override
            protected String getTitle() {
                return getTitleText();
            }

            @Override
            protected void initTitleView(TextView tvTitle) {
                BasePresenterFragment.this.initTitleView(tvTitle);
            }

            @Override
            protected boolean isShowBackButton() {
                return BasePresenterFragment.this.isShowBackButton();
            }

            @Override
            protected boolean isShowMenu() {
                return true;
            }

            @Override
            protected void onBackClick() {
                getHostActivity().finish();
            }

            @Override
            protected void onRightClick(View button) {
            }
        };
    }

    protected boolean isShowBackButton() {
        return false;
    }

    protected void initTitleView(TextView tvTitle) {
    }


    protected abstract View getContentView();

    /**
     * Shares the cached page info with getPageTag, so createPageInfo runs only once unless it
     * returns null.
     */
    protected String getTitleText() {
        if (pageInfo == null) {
            pageInfo = createPageInfo();
        }
        return pageInfo.getTitle();
    }

    @Override
    protected boolean isRetainState() {
        return false;
    }

    @Override
    protected LoadingPager.LoadResult getLoadResult() {
        return LoadingPager.LoadResult.SUCCESSED;
    }

}
