/*
 * Footer row for recycler lists that shows either a loading state or an end-of-list state. Its
 * views are looked up in onViewReady, which runs from the BaseRecyclerViewHolder constructor, so
 * show works only after construction. An optional custom view replaces the end-of-list text when
 * nothing more is loading, and it can be set before or after the views exist. The row spans every
 * column of a staggered grid and gets no click listener.
 */
package unnamed;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoadMoreFooter extends BaseRecyclerViewHolder {
    private View progressContainer;
    private View progressBar;
    private TextView loadingTextView;
    private String loadMoreText;
    private String loadAllText;
    private RelativeLayout customContainer;
    private View customView;

    /**
     * If the container already exists, the view is added at once; otherwise onViewReady adds it
     * when the views are looked up.
     */
    public void setCustomView(View customView) {
        this.customView = customView;
        if (customContainer != null && customView != null) {
            customContainer.addView(customView);
        }
    }

    @Override
    public OnItemClickListener getItemClickListener() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return AppResources.Layout.pull_to_refresh_footer;
    }

    @Override
    protected void onViewReady() {
        progressContainer = findViewById(AppResources.Id.rl_progress_container);
        progressBar = findViewById(AppResources.Id.pull_to_refresh_progress);
        loadingTextView = (TextView) findViewById(AppResources.Id.pull_to_refresh_text);
        // Full span makes the footer stretch across all columns when the list uses a staggered
        // grid.
        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        params.setFullSpan(true);
        rootView.setLayoutParams(params);
        loadMoreText = AppHelper.getString(AppResources.StringRes.load_more);
        loadAllText = AppHelper.getString(AppResources.StringRes.load_all);
        customContainer = (RelativeLayout) findViewById(AppResources.Id.rl_custom_container);
        if (customView != null) {
            customContainer.addView(customView);
        }
    }

    @Override
    public void bindData() {

    }

    /**
     * true shows the spinner with bold load-more text; false hides the spinner and shows either
     * the custom view or plain all-loaded text.
     */
    public void show(boolean visible) {
        // Without a custom view, the progress area is the one shown and the custom container stays
        // hidden.
        if (customView == null) {
            if (customContainer.getVisibility() != View.GONE) {
                customContainer.setVisibility(View.GONE);
            }

            if (progressContainer.getVisibility() != View.VISIBLE) {
                progressContainer.setVisibility(View.VISIBLE);
            }
        }

        if (rootView != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                if (customContainer.getVisibility() != View.GONE) {
                    customContainer.setVisibility(View.GONE);
                }

                if (progressContainer.getVisibility() != View.VISIBLE) {
                    progressContainer.setVisibility(View.VISIBLE);
                }
                loadingTextView.getPaint().setFakeBoldText(true);
                loadingTextView.setText(loadMoreText);
            } else {
                // With a custom view, the end-of-list state swaps the progress area for the custom
                // container, and the text keeps its previous value.
                if (customView != null) {
                    if (customContainer.getVisibility() != View.VISIBLE) {
                        customContainer.setVisibility(View.VISIBLE);
                    }

                    if (progressContainer.getVisibility() != View.GONE) {
                        progressContainer.setVisibility(View.GONE);
                    }
                } else {
                    loadingTextView.getPaint().setFakeBoldText(false);
                    loadingTextView.setText(loadAllText);
                }}
        }
    }
}
