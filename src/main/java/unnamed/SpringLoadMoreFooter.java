/*
 * Serves as the SpringView footer that shows a load-more prompt, swapping its title for a progress
 * bar while loading and back afterwards. Once markLoadComplete is called, it hides its root and
 * ignores every later callback.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SpringLoadMoreFooter extends ZeroOffsetSpringHandler {
    private View footerRoot;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * Once true, stays true for the object's life; each callback below checks it before touching
     * the views.
     */
    private boolean loadComplete;

    private int progressStyle;
    private Context context;

    public SpringLoadMoreFooter(Context context) {
        this(context, AppResources.Style.progress_small);
    }

    public SpringLoadMoreFooter(Context context, int progressStyle) {
        this.context = context;
        this.progressStyle = progressStyle;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // With attachToRoot true, inflate returns parent itself, so the lookups search the parent
        // and the parent is returned as the footer view.
        View view = inflater.inflate(AppResources.Layout.basis_default_footer, parent, true);

        footerRoot = view.findViewById(AppResources.Id.rl_footer_root);
        titleView = (TextView) view.findViewById(AppResources.Id.default_footer_title);
        progressBar = (ProgressBar) view.findViewById(AppResources.Id.default_footer_progressbar);
        progressBar.setIndeterminateDrawable(ResourceUtil.getDrawable(context, progressStyle));
        return view;
    }

    @Override
    public void onPreDrag(View rootView) {

    }

    @Override
    public void onDrag(View rootView, int offset) {

    }

    @Override
    public void onLimitChanged(View rootView, boolean canLoadMore) {
        if (!loadComplete) {
            // Picks the release text when the handler reports canLoadMore, and the plain load-more
            // text otherwise.
            if (canLoadMore) {
                titleView.setText(AppHelper.getString(AppResources.StringRes.loosen_load_more));
            } else {
                titleView.setText(AppHelper.getString(AppResources.StringRes.load_more));
            }
        }
    }

    @Override
    public void onStartLoading() {
        if (!loadComplete) {
            titleView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinishLoading() {
        if (!loadComplete) {
            titleView.setText(AppHelper.getString(AppResources.StringRes.load_more));
            titleView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void markLoadComplete() {
        if (!loadComplete) {
            loadComplete = true;
            // If called before createView, footerRoot is still null and only the flag is set.
            if (footerRoot != null) footerRoot.setVisibility(View.INVISIBLE);
        }
    }
}
