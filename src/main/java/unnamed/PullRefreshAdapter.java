package unnamed;

import android.view.View;

/**
 * What a m.framework PullToRefreshView shows and tells: the content view, the header above it,
 * and the pull, refresh and reset events.
 */
public interface PullRefreshAdapter {
	View getBodyView();

	View getHeaderView();

	/** percent: how far the header is pulled out, 100 = fully. */
	void onPullDown(int percent);

	void onRefresh();

	void onReversed();

	/** True when the content is at its top, so a downward pull reveals the header. */
	boolean isPullReady();
}
