/*
 * A layout that pulls its content down to reveal a refresh header. setAdapter adds the adapter's
 * body view and places the header just above the top edge with a negative margin.
 * dispatchTouchEvent turns vertical drags into the offset top and scrolls the whole layout by
 * -top. A release beyond the header's height starts a refresh and holds the header open; a shorter
 * release springs back. onRefreshComplete hides the header again, at least one second after the
 * refresh began.
 */
package m.framework.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import unnamed.PullRefreshAdapter;

public class PullToRefreshView extends RelativeLayout {
	private View contentView;
	private View headerView;
	private boolean refreshing;
	private float lastY;
	private int headerHeight;
	private int top;
	private PullRefreshAdapter refreshAdapter;
	private long lastRefreshTime;
	
	private boolean pullDisabled;
	
	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	/**
	 * removeAllViews lets a second call replace both views. The header is measured before layout,
	 * because its height sets both its hidden margin and the pull distance needed to trigger a
	 * refresh.
	 */
	public void setAdapter(PullRefreshAdapter adapter) {
		this.refreshAdapter = adapter;
		removeAllViews();
		contentView = refreshAdapter.getBodyView();
		LayoutParams contentViewlayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentViewlayoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
		contentViewlayoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
		contentViewlayoutParams.addRule(ALIGN_PARENT_TOP, TRUE);
		addView(contentView, contentViewlayoutParams);
		headerView = adapter.getHeaderView();
		headerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headerHeight = headerView.getMeasuredHeight();
		LayoutParams headerViewlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, headerHeight);
		headerViewlayoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
		headerViewlayoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
		headerViewlayoutParams.addRule(ALIGN_PARENT_TOP, TRUE);
		headerViewlayoutParams.topMargin = -headerHeight;
		addView(headerView, headerViewlayoutParams);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// The down position is the baseline for the first move delta.
		case MotionEvent.ACTION_DOWN: {
			lastY = ev.getY();
		} break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// While refreshing, any release snaps the header back to full height. Otherwise a pull
			// past headerHeight starts a refresh, and the release is turned into a cancel so
			// children do not see a tap. A shorter pull resets the header and reports 0.
			if (refreshing) {
				top = headerHeight;
				scrollTo(0, -top);
			} else {
				if (top > headerHeight) {
					top = headerHeight;
					scrollTo(0, -top);
					if (refreshAdapter != null) {
						refreshAdapter.onPullDown(100);
					}
					startRefresh();
					ev = toCancelEvent(ev);
				} else {
					if (top != 0) {
						resetHeader();
						if (refreshAdapter != null) {
							refreshAdapter.onPullDown(0);
						}
					}
				}
			}
		} break;
		// The offset grows by half the finger's movement. A 60 px drag from 0 gives top 30,
		// reported as 30 * 100 / 120 = 25 when headerHeight is 120. While top is positive,
		// children get a cancel so they do not scroll along; pulling up clamps top at 0, and the
		// move passes through.
		case MotionEvent.ACTION_MOVE: {
			float currentY = ev.getY();
			if (refreshing || isRefreshable()) {
				top = (int) (top + (currentY - lastY) / 2);
				if (top > 0) {
					scrollTo(0, -top);
					if (!refreshing && refreshAdapter != null) {
						refreshAdapter.onPullDown(top * 100 / headerHeight);
					}
					ev = toCancelEvent(ev);
				} else {
					top = 0;
					scrollTo(0, 0);
				}
			}
			lastY = currentY;
		} break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Copies the timing and position of the event under ACTION_CANCEL, so children stop tracking
	 * the gesture.
	 */
	private MotionEvent toCancelEvent(MotionEvent ev) {
		return MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), ev.getMetaState());
	}

	private void startRefresh() {
		lastRefreshTime = System.currentTimeMillis();
		refreshing = true;
		if (refreshAdapter != null) {
			refreshAdapter.onRefresh();
		}
	}

	private void finishRefresh() {
		refreshing = false;
	}
	
	/**
	 * Opens the header to full height from code. With false, refreshing stays unset, so the next
	 * release without further pulling goes to the reset branch and closes it.
	 */
	public void setRefreshing(boolean startRefreshing) {
		top = headerHeight;
		scrollTo(0, -top);
		if (startRefreshing) {
			startRefresh();
		}
	}

	private void resetHeader() {
		top = 0;
		scrollTo(0, 0);
		if (refreshAdapter != null) {
			refreshAdapter.onReversed();
		}
	}

	/**
	 * Keeps the header open for at least one second after startRefresh. Completing after 400 ms
	 * posts the finish with a 600 ms delay, and completing after 1500 ms posts it at once.
	 */
	public void onRefreshComplete() {
		long time = System.currentTimeMillis() - lastRefreshTime;
		long after = 1000;
		if (time < after) {
			postDelayed(finishRunnable, after - time);
		} else {
			post(finishRunnable);
		}
	}

	/**
	 * Resets the header before clearing refreshing, so the adapter's onReversed callback runs
	 * while refreshing is still true.
	 */
	private Runnable finishRunnable = new Runnable() {
		public void run() {
			resetHeader();
			finishRefresh();
		}
	};
	
	/**
	 * Reads refreshAdapter without a null check; the move handler reaches this only when not
	 * already refreshing.
	 */
	private boolean isRefreshable() {
		return !pullDisabled && refreshAdapter.isPullReady();
	}
}
