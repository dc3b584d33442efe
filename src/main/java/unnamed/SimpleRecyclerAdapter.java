/*
 * PagedListFragment base with fixed settings: a linear layout, no scroll listener, no item keys,
 * zero padding, a footer that is always shown and a divider before the first item. Subclasses such
 * as the one in BaseListFragment override only what they need, such as the row holder and the page
 * loader.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class SimpleRecyclerAdapter<T> extends PagedListFragment<T>{
    @Override
    protected RecyclerView.OnScrollListener createScrollListener() {
        return null;
    }

    @Override
    protected void onRecyclerViewReady(RecyclerView rv) {

    }

    @Override
    protected String getItemKey(T item) {
        return null;
    }

    @Override
    protected boolean isGridLayout() {
        return false;
    }

    @Override
    protected boolean isLinearLayout() {
        return true;
    }

    @Override
    protected int getItemCount() {
        return 0;
    }

    @Override
    protected boolean hasFooter() {
        return true;
    }

    @Override
    protected boolean isFooterAlwaysShown() {
        return true;
    }

    @Override
    protected int getBottomPadding() {
        return 0;
    }

    @Override
    protected int getRightPadding() {
        return 0;
    }

    @Override
    protected int getTopPadding() {
        return 0;
    }

    @Override
    protected int getLeftPadding() {
        return 0;
    }




    @Override
    protected int getDividerHeight() {
        // Half the default spacing with integer division, so 15 gives 7.
        return AppHelper.getDefaultSpacing() / 2;
    }

    /**
     * There are no header items unless a subclass supplies them.
     */
    @Override
    protected List<ItemInfo> getHeaderItems() {
        return null;
    }

    @Override
    protected boolean isFirstDividerShown() {
        return true;
    }

    /**
     * Only forwards to PagedListFragment; subclasses override this to react to taps.
     */
    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
    }
}
