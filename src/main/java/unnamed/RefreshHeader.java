/*
 * Builds its view in code: a centred spinner and hint text, which the spring view's callbacks then
 * update. createView must run before the other callbacks, which use its views. The hint switches
 * at the drag limit, and the spinner shows only between the start and finish of loading.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The SpringView pull-down header: a hint that changes past the limit, and a spinner while the
 * list reloads.
 */
public class RefreshHeader extends ZeroOffsetSpringHandler {
    private final Context context;
    private TextView hintView;
    private ProgressBar progressBar;

    public RefreshHeader(Context context) {
        this.context = context;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // All sizes come from the app's unit size: twice it as vertical padding and four times it
        // as the spinner's side. For example, a unit of 10 px gives 20 px padding and a 40 px
        // square spinner.
        int pad = AppHelper.getUnitSize() * 2;
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER);
        root.setPadding(0, pad, 0, pad);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminateDrawable(ResourceUtil.getDrawable(context, AppResources.Style.progress_small));
        // The spinner is hidden until onStartLoading; the header first shows only the pull hint.
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new LinearLayout.LayoutParams(pad * 2, pad * 2));
        hintView = new TextView(context);
        hintView.setText("下拉刷新");
        hintView.setPadding(pad, 0, 0, 0);
        root.addView(hintView);
        return root;
    }

    @Override
    public void onPreDrag(View rootView) {
        // Each new drag resets the hint, because the previous drag may have left the release text
        // showing.
        hintView.setText("下拉刷新");
    }

    @Override
    public void onDrag(View rootView, int offset) {
    }

    @Override
    public void onLimitChanged(View rootView, boolean overLimit) {
        hintView.setText(overLimit ? "松开刷新" : "下拉刷新");
    }

    @Override
    public void onStartLoading() {
        progressBar.setVisibility(View.VISIBLE);
        hintView.setText("正在刷新...");
    }

    @Override
    public void onFinishLoading() {
        // Finishing hides the spinner again and restores the pull hint, so the next drag starts
        // from the same state.
        progressBar.setVisibility(View.GONE);
        hintView.setText("下拉刷新");
    }
}
