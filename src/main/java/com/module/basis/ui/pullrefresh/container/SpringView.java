/*
 * Lets the user pull a header down from above its single content view or a footer up from below
 * it, and turns a long enough pull into a refresh or a load-more. onInterceptTouchEvent decides
 * when a drag starts, onTouchEvent maps finger travel to an offset, and release chooses between
 * loading and springing back. finishLoading ends the loading state. All movement goes through
 * moveTo, which records the shared offset and translates the views. While the loading field is
 * nonzero no new drag can start.
 */
package com.module.basis.ui.pullrefresh.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container around one content view: a header pulled down from the top
 * (onRefresh) and a footer pulled up from the bottom (onLoadMore). The header and footer come from
 * DragHandlers; a height of 0 from a handler means the view's own height.
 */
public class SpringView extends ViewGroup {
    /**
     * Which edges may be pulled; topAllowed and bottomAllowed also need a handler and its view to
     * be present.
     */
    public enum Give {BOTH, TOP, BOTTOM, NONE}

    /**
     * FOLLOW moves the content together with the header or footer; OVERLAP leaves the content in
     * place, because moveTo only translates it under FOLLOW.
     */
    public enum Type {OVERLAP, FOLLOW}

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Supplies and animates one edge view. Each height getter may return a value not above 0 to
     * mean the view's own height (see height). A pull must reach the limit height to trigger
     * loading, the drag is clamped to twice the max height, and the spring height is the offset
     * held while loading.
     */
    public interface DragHandler {
        View createView(LayoutInflater inflater, ViewGroup viewGroup);

        int getLimitHeight(View rootView);

        int getMaxHeight(View rootView);

        int getSpringHeight(View rootView);

        void onPreDrag(View rootView);

        void onDrag(View rootView, int offset);

        void onLimitChanged(View rootView, boolean overLimit);

        void onStartLoading();

        void onFinishLoading();
    }

    private Give give = Give.BOTH;
    private Type type = Type.FOLLOW;
    private DragHandler header;
    private DragHandler footer;
    private View headerView;
    private View footerView;
    private View contentView;
    private OnRefreshListener listener;

    /**
     * Finger travel in pixels that a move must exceed before a drag starts.
     */
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    /**
     * Current translation of the edge views: positive shows the header, negative the footer, and 0
     * means at rest.
     */
    private int offset;
    /**
     * Whether the current drag has passed the limit height; onLimitChanged fires only when this
     * flips.
     */
    private boolean overLimit;
    /**
     * While this is nonzero, onInterceptTouchEvent lets every touch through to the content.
     */
    private int loading; // 0 none, 1 header, -1 footer

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child is the content; header and footer views are added after it.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    public void setGive(Give give) {
        this.give = give;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(DragHandler header) {
        // The old view is removed first so that only one header child exists.
        if (headerView != null) removeView(headerView);
        this.header = header;
        headerView = inflateHandler(header);
    }

    public void setFooter(DragHandler footer) {
        if (footerView != null) removeView(footerView);
        this.footer = footer;
        footerView = inflateHandler(footer);
    }

    private View inflateHandler(DragHandler handler) {
        // Records the content here too in case onFinishInflate has not, for example when the view
        // is built in code. This must happen before the edge view is added.
        if (contentView == null && getChildCount() > 0) contentView = getChildAt(0);
        int before = getChildCount();
        View view = handler.createView(LayoutInflater.from(getContext()), this);
        // A handler may attach its view itself and return this container. A detached view is added
        // here. A null view leaves the edge without a view, so that edge stays disabled.
        if (view == this) {
            // Inflated with attachToRoot: the new child is the last one.
            view = getChildCount() > before ? getChildAt(getChildCount() - 1) : null;
        } else if (view != null) {
            addView(view);
        }
        return view;
    }

    /**
     * Ends a refresh or load-more: the header/footer springs back.
     */
    public void finishLoading(boolean top) {
        // loading is read before it is cleared, so the handler that started loading gets
        // onFinishLoading. Clearing it lets drags start again.
        int was = loading;
        loading = 0;
        moveTo(0);
        if (was == 1 && header != null) header.onFinishLoading();
        if (was == -1 && footer != null) footer.onFinishLoading();
    }

    private boolean topAllowed() {
        return header != null && headerView != null && (give == Give.BOTH || give == Give.TOP);
    }

    private boolean bottomAllowed() {
        return footer != null && footerView != null && (give == Give.BOTH || give == Give.BOTTOM);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without content, or while loading, touches reach the children unchanged.
        if (contentView == null || loading != 0) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // downY anchors all later offsets, including those computed in onTouchEvent.
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A pull-down starts only past the slop, with the top edge allowed and the content
                // unable to scroll further up; a pull-up mirrors this at the bottom.
                if (dy > touchSlop && topAllowed() && !contentView.canScrollVertically(-1)) {
                    startDrag(header, headerView);
                } else if (dy < -touchSlop && bottomAllowed() && !contentView.canScrollVertically(1)) {
                    startDrag(footer, footerView);
                }
                break;
            default:
                break;
        }
        // Returning true once dragging takes the rest of the gesture away from the content.
        return dragging;
    }

    private void startDrag(DragHandler handler, View view) {
        dragging = true;
        // Each drag starts below the limit, so the first crossing reports onLimitChanged(true).
        overLimit = false;
        handler.onPreDrag(view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside a drag, only a down event is claimed, and only when there is content.
        if (!dragging) return ev.getActionMasked() == MotionEvent.ACTION_DOWN && contentView != null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // Halving the finger travel gives the pull its resistance: 300 px down becomes an
                // offset of 150.
                int next = (int) ((ev.getY() - downY) / 2);
                boolean top = next > 0;
                DragHandler handler = top ? header : footer;
                View view = top ? headerView : footerView;
                // The sign picks the edge; if that edge is disabled, the offset drops to 0 and the
                // views snap back.
                if ((top && !topAllowed()) || (!top && !bottomAllowed())) next = 0;
                if (handler != null && view != null && next != 0) {
                    // Clamped to twice the max height: with getMaxHeight 100, an offset of 150
                    // stays and 260 becomes 200.
                    int max = height(handler.getMaxHeight(view), view) * 2;
                    if (Math.abs(next) > max) next = next > 0 ? max : -max;
                    moveTo(next);
                    handler.onDrag(view, next);
                    // Over once the offset reaches the limit height: with a limit of 80, an offset
                    // of 150 is over.
                    boolean over = Math.abs(next) >= height(handler.getLimitHeight(view), view);
                    if (over != overLimit) {
                        overLimit = over;
                        handler.onLimitChanged(view, over);
                    }
                } else {
                    moveTo(0);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                release();
                return true;
            default:
                return true;
        }
    }

    private void release() {
        // Loading starts only when the drag ended past the limit on an allowed edge. The views
        // then rest at the spring height while the handler and the listener are told; anything
        // else springs back to 0.
        if (offset > 0 && overLimit && topAllowed()) {
            loading = 1;
            moveTo(height(header.getSpringHeight(headerView), headerView));
            header.onStartLoading();
            if (listener != null) listener.onRefresh();
        } else if (offset < 0 && overLimit && bottomAllowed()) {
            loading = -1;
            moveTo(-height(footer.getSpringHeight(footerView), footerView));
            footer.onStartLoading();
            if (listener != null) listener.onLoadMore();
        } else {
            moveTo(0);
        }
        overLimit = false;
    }

    private static int height(int fromHandler, View view) {
        // Falls back to the view's laid-out height, at least 1, so a view not yet laid out still
        // gives a nonzero limit and clamp.
        return fromHandler > 0 ? fromHandler : Math.max(1, view.getHeight());
    }

    private void moveTo(int y) {
        offset = y;
        if (contentView != null && type == Type.FOLLOW) contentView.setTranslationY(y);
        if (headerView != null) headerView.setTranslationY(y);
        // Both edge views get the same offset; the one on the opposite edge only moves further
        // outside the container.
        if (footerView != null) footerView.setTranslationY(y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == contentView) {
                // The content fills the container exactly; edge views get the full width and at
                // most the container's height.
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        if (contentView != null) contentView.layout(0, 0, w, h);
        // The header sits just above the top edge and the footer just below the bottom, so at
        // offset 0 neither is visible. An offset of 120 slides the header's bottom 120 px into
        // view.
        if (headerView != null) headerView.layout(0, -headerView.getMeasuredHeight(), w, 0);
        if (footerView != null) footerView.layout(0, h, w, h + footerView.getMeasuredHeight());
    }
}
