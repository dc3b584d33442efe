/*
 * Base for list screens that places a title bar above a SimpleRecyclerAdapter whose hooks are
 * routed back to overridable fragment methods. createContentView builds the adapter and returns
 * its root view, so listHelper stays null until then. Subclasses supply the page info, the row
 * holder and the page loader, while header, footer and initial items default to null. The load
 * result is always reported as success.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.module.basis.ui.loading.LoadingPager;

import java.util.List;

/**
 * list相关页面的界面基类
 */
public abstract class BaseListFragment extends BaseTitleFragment {

    protected SimpleRecyclerAdapter listHelper;

    @Override
    protected TitleBar createTitleBar() {
        // The bar shows the page title and the menu, hides the back button and keeps an opaque
        // background; its back handler finishes the host activity.
        return new TitleBar() {
            @Override
            protected String getTitle() {
                return getTitleText();
            }

            @Override
            protected void initTitleView(TextView tvTitle) {
            }

            @Override
            protected boolean isTransparentBackground() {
                return false;
            }

            @Override
            protected boolean isShowBackButton() {
                return false;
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

    protected String getTitleText() {
        return getPageInfo().getTitle();
    }

    @Override
    protected View createContentView() {
        listHelper = new SimpleRecyclerAdapter() {

            // The hooks map crosswise: the fragment's data list feeds the header items,
            // getFooterView supplies the empty view, getHeaderView the loading view and
            // getPageSize the divider height.
            @Override
            protected List<ItemInfo> getHeaderItems() {
                return BaseListFragment.this.getDataList();
            }

            @Override
            protected BaseRecyclerViewHolder createItemBinder() {
                return createAdapter();
            }

            @Override
            protected List fetchPage(int pageNum) {
                return getItemsAt(pageNum);
            }


            @Override
            public void onItemClick(View view, int position) {
                BaseListFragment.this.onItemClick(view, position);
            }

            @Override
            protected View createEmptyView() {
                return getFooterView();
            }

            @Override
            protected View createLoadingView() {
                return getHeaderView();
            }


            @Override
            protected int getDividerHeight() {
                return BaseListFragment.this.getPageSize();
            }
        };
        return listHelper.getRootView();
    }

    protected View getHeaderView() {
        return null;
    }

    protected View getFooterView() {
        return null;
    }

    protected List<ItemInfo> getDataList() {
        return null;
    }

    /**
     * Serves as the divider height: half the default spacing with integer division, so 15 gives 7.
     */
    protected int getPageSize() {
        return AppHelper.getDefaultSpacing() / 2;
    }


    protected abstract List getItemsAt(int pageNum);

    protected abstract BaseRecyclerViewHolder createAdapter();

    protected abstract PageInfo getPageInfo();

    protected void onItemClick(View view, int position) {
    }

    @Override
    public String getPageTag() {
            // getPageInfo is called on every request without caching, so it must not return null.
            return getPageInfo().getTag();

    }

    @Override
    protected LoadingPager.LoadResult getLoadResult() {
        return LoadingPager.LoadResult.SUCCESSED;
    }
}
