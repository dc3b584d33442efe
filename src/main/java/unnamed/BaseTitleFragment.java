/*
 * Fragment base that stacks the bar from createTitleBar above the view from createContentView
 * inside a shared frame layout. Each createRootView call builds the title bar before the content
 * view, and neither is kept in a field. Lazy loading is off, and subclasses must report their own
 * load result.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.module.basis.ui.loading.LoadingPager;

/**
 * 只希望显示简单标题时候的 fragment基类
 */
public abstract class BaseTitleFragment extends ActivityFragment {

    @Override
    public boolean isLazyLoad() {
        return false;
    }

    @Override
    protected View createRootView() {
        View rootView = View.inflate(AppHelper.getContext(), AppResources.Layout.fragment_base_write_bg, null);
        // Clearing the background lets whatever lies behind the fragment show through.
        if (isTransparentBackground()) rootView.setBackgroundDrawable(null);
        RelativeLayout container = ((RelativeLayout) rootView.findViewById(AppResources.Id.rl_title_container));
        container.addView(createTitleBar().getRootView());

        RelativeLayout contentContainer = ((RelativeLayout) rootView.findViewById(AppResources.Id.rl_content));
        View contentView = createContentView();
        // The content is stretched to fill its container: it gets new params when it has none,
        // otherwise width and height are set to -1, which is MATCH_PARENT.
        if (contentView.getLayoutParams() == null) {
            contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            contentView.getLayoutParams().width = -1;
            contentView.getLayoutParams().height = -1;
        }
        contentContainer.addView(contentView);
        return rootView;
    }

    protected boolean isTransparentBackground() {
        return false;
    }

    protected abstract TitleBar createTitleBar();

    protected abstract View createContentView();


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected abstract LoadingPager.LoadResult getLoadResult();

}
