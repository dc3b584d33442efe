/*
 * Wraps a scrollable child (an AdapterView or ScrollView) between an inflated header above it and
 * an inflated footer below it, and turns vertical drags at either end of that child into
 * pull-down-to-refresh and pull-up-to-load gestures. onInterceptTouchEvent records the down
 * position and, on a move, asks checkPullIntercept whether the child sits at its top or bottom
 * edge. Once the gesture is claimed, onTouchEvent changes the header's top margin, which shifts
 * the whole column, and updates the header or footer state. On release the margin either snaps to
 * a refreshing position and fires the matching listener, or returns to -headerHeight. The host
 * ends a refresh by calling onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.solrifen.zhitu.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;

/**
 * 自定义组合控件
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Its top margin is the one value that drives every offset in both pull directions, since
     * moving it shifts all children below it.
     */
    private View mHeaderView;
    /**
     * header view 高度
     */
    private int headerHeight;

    private View footerView;
    /**
     * footer view 高度
     */
    private int footerHeight;

    /**
     * Set by checkPullIntercept to PULL_DOWN_STATE or PULL_UP_STATE, then read by onTouchEvent and
     * moveHeader for the rest of the gesture.
     */
    private int pullDirection;

    private LayoutInflater mInflater;

    private final static int PULL_To_REFRESH = 2;

    private final static int RELEASE_To_REFRESH = 3;

    private final static int REFRESHING = 4;

    private final static int PULL_UP_STATE = 0;
    private final static int PULL_DOWN_STATE = 1;

    private int headerState;

    private int footerState;

    /**
     * 为true时不处理触摸事件
     */
    private boolean touchLocked;

    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;
    private Animation headerRotateAnimation;

    private ImageView headerArrow;

    private ImageView footerArrow;
    /**
     * 底部上拉刷新文本显示
     */
    private TextView footerText;
    /**
     * 底部上拉刷新进度显示
     */
    private ProgressBar footerProgress;

    /**
     * Raw screen Y of the previous touch, set on ACTION_DOWN in onInterceptTouchEvent and advanced
     * on each handled move, so offsets are per-event deltas.
     */
    private int lastTouchY;

    private AdapterView<?> adapterView;

    private ScrollView scrollView;

    private OnHeaderRefreshListener headerListener;

    private OnFooterRefreshListener footerListener;

    private Context context;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PullToRefreshView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Both flip animations turn about the view's centre over 250 ms and keep their end rotation.
     * The header is added here, from the constructor, so it becomes child 0 before any children
     * inflated from XML.
     */
    private void init() {
        // 箭头向上旋转动画
        flipUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);
        // 箭头向下旋转动画
        flipDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(250);
        flipDownAnimation.setFillAfter(true);

        // 将布局文件添加到该ViewGroup中
        mInflater = LayoutInflater.from(getContext());
        addHeader();
    }

    private void addHeader() {
        // Inflated against this layout without attaching, so its layout params come from the
        // layout file. Its height is measured up front because layout has not run yet.
        mHeaderView = mInflater.inflate(R.layout.refresh_header, this, false);

        headerArrow = (ImageView) mHeaderView.findViewById(R.id.imageView1);
        headerRotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.image1);
        LinearInterpolator lin = new LinearInterpolator();
        headerRotateAnimation.setInterpolator(lin);
        measureView(mHeaderView);
        headerHeight = mHeaderView.getMeasuredHeight();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                headerHeight);
        // A negative top margin equal to the header's height hides it above the view. For example,
        // a 120 px header sits at -120, and a margin of 0 means it is fully shown.
        params.topMargin = -headerHeight;

        addView(mHeaderView, params);
    }

    private void addFooter() {
        // Added from onFinishInflate after the XML children, so it lies below the scrollable child
        // and is revealed only when the header margin goes below -headerHeight.
        footerView = mInflater.inflate(R.layout.refresh_footer, this, false);

        footerArrow = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
        footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);

        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                footerHeight);

        addView(footerView, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The footer must be added before the scan, because the scan treats the last child as the
        // footer and skips it.
        addFooter();
        findScrollableChild();
    }

    private void findScrollableChild() {
        // Expects a header, at least one content child and a footer. For example, header +
        // ListView + footer gives len 3, and the loop checks indices 0 and 1. If both an
        // AdapterView and a ScrollView are present, both are kept and both are consulted when
        // intercepting.
        int len = getChildCount();
        if (len < 3) {
            throw new IllegalArgumentException("this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }
        View view;
        for (int i = 0; i < len - 1; i++) {
            view = getChildAt(i);
            if (view instanceof AdapterView<?>) {
                adapterView = (AdapterView<?>) view;
            }
            if (view instanceof ScrollView) {
                scrollView = (ScrollView) view;
            }
        }

        if (adapterView == null && scrollView == null) {
            throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
        }
    }

    /**
     * A positive fixed height is measured EXACTLY; wrap or match heights are measured UNSPECIFIED,
     * so the content picks its natural height. Missing params default to match width and wrap
     * height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int rawY = (int) ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the child. lastTouchY still
                // holds the down position, so the first move in onTouchEvent applies the whole
                // distance travelled so far.
                if (checkPullIntercept(rawY - lastTouchY)) return true;
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchLocked) {
            return true;
        }
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A positive offset is a finger moving down. For example, a 40 px move adds 12 px
                // to the header margin after moveHeader's 0.3 damping.
                int pullOffset = rawY - lastTouchY;
                if (pullDirection == PULL_DOWN_STATE) {
                    updateHeaderState(pullOffset);
                } else if (pullDirection == PULL_UP_STATE) {
                    // 向上拉
                    updateFooterState(pullOffset);
                }

                lastTouchY = rawY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int headerTopMargin = getHeaderTopMargin();
                if (pullDirection == PULL_DOWN_STATE) {
                    // A margin of 0 or more means the header was pulled fully into view. Anything
                    // short of that is a cancelled pull and is hidden again.
                    if (headerTopMargin >= 0) {
                        triggerHeaderRefresh();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                } else if (pullDirection == PULL_UP_STATE) {
                    // The pull-up threshold is the footer being fully revealed. With a 120 px
                    // header and a 90 px footer, the margin must reach -210 or lower.
                    if (Math.abs(headerTopMargin) >= headerHeight + footerHeight) {
                        triggerFooterRefresh();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A move never becomes a pull while either end is refreshing. A downward move becomes one only
     * when the child is at its top, and an upward move only when its last item is at the bottom.
     * Sets pullDirection whenever it returns true.
     */
    private boolean checkPullIntercept(int offset) {
        boolean isIntercept = false;
        if (headerState == REFRESHING || footerState == REFRESHING) {
            return false;
        }
        if (adapterView != null) {
            // 下拉
            if (offset > 0) {
                View childView = adapterView.getChildAt(0);
                // An empty adapter view has no child 0, so it starts no pull.
                if (childView == null) {
                    return false;
                }

                if (adapterView.getFirstVisiblePosition() == 0 && childView.getTop() == 0) {
                    pullDirection = PULL_DOWN_STATE;
                    return true;
                }

                // Lets the first item sit within 8 px of the top padding and still count as
                // scrolled to the top. For example, padding 10 and top 16 differ by 6, which
                // passes.
                int top = childView.getTop();
                int padding = adapterView.getPaddingTop();
                if (adapterView.getFirstVisiblePosition() == 0 && Math.abs(top - padding) <= 8) {
                    pullDirection = PULL_DOWN_STATE;
                    return true;
                }

            } else if (offset < 0) {// 上拉
                // The last attached child is the lowest on screen. Its bottom must be within this
                // layout's height, and the last adapter position must be visible.
                View lastChild = adapterView.getChildAt(adapterView.getChildCount() - 1);
                if (lastChild == null) {
                    return false;
                }
                // 最后一个子view的Bottom小于父View的高度说明item的数量不足以填充满整个父View,这种情况下默认执行上拉加载
                if (lastChild.getBottom() <= getHeight() && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
                    pullDirection = PULL_UP_STATE;
                    return true;
                }
            }
        }

        if (scrollView != null) {
            View childView = scrollView.getChildAt(0);
            // For a ScrollView, the top is scrollY 0. The bottom is reached when the content's
            // measured height fits within this layout's height plus the scroll offset.
            if (offset > 0 && scrollView.getScrollY() == 0) {
                pullDirection = PULL_DOWN_STATE;
                isIntercept = true;
            } else if (offset < 0 && childView.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()) {
                pullDirection = PULL_UP_STATE;
                isIntercept = true;
            }
        }
        return isIntercept;
    }

    /**
     * Crossing a margin of 0 switches once into RELEASE_To_REFRESH and starts the header
     * animation; the state check keeps it from restarting on each later move. Returning into the
     * partly shown range stops the animation and goes back to PULL_To_REFRESH.
     */
    private void updateHeaderState(int offset) {
        int newTopMargin = moveHeader(offset);
        if (newTopMargin >= 0 && headerState != RELEASE_To_REFRESH) {
            // 开始执行动画
            headerArrow.startAnimation(headerRotateAnimation);
            headerState = RELEASE_To_REFRESH;
        } else if (newTopMargin < 0 && newTopMargin > -headerHeight) {
            headerArrow.clearAnimation();
            headerState = PULL_To_REFRESH;
        }
    }

    /**
     * Uses the same header margin as updateHeaderState, on the negative side. An absolute value of
     * at least headerHeight + footerHeight means the footer is fully shown, so the label switches
     * to the release text.
     */
    private void updateFooterState(int offset) {
        int newTopMargin = moveHeader(offset);
        if (Math.abs(newTopMargin) >= headerHeight + footerHeight && footerState != RELEASE_To_REFRESH) {
            footerText.setText(R.string.pull_to_refresh_footer_release_label);
            footerArrow.clearAnimation();
            footerArrow.startAnimation(flipUpAnimation);
            footerState = RELEASE_To_REFRESH;
        } else if (Math.abs(newTopMargin) < headerHeight + footerHeight) {
            footerArrow.clearAnimation();
            footerArrow.startAnimation(flipUpAnimation);
            footerText.setText(R.string.pull_to_refresh_footer_pull_label);
            footerState = PULL_To_REFRESH;
        }

    }

    /**
     * Moves the header by 30% of the finger delta and returns the new margin; for example, margin
     * -120 and offset 50 give -105. The early returns keep each direction on its own side: a
     * pull-up never brings the header back into view, and a pull-down never pushes it above its
     * hidden position.
     */
    private int moveHeader(int offset) {
        LayoutParams layoutParams = (LayoutParams) mHeaderView.getLayoutParams();
        float newTopMargin = layoutParams.topMargin + offset * 0.3f;
        // 这里对上拉及下拉进行一下限制,不能让header无限下移或上移
        if (offset > 0 && pullDirection == PULL_UP_STATE && Math.abs(layoutParams.topMargin) <= headerHeight) {
            return layoutParams.topMargin;
        }

        if (offset < 0 && pullDirection == PULL_DOWN_STATE && Math.abs(layoutParams.topMargin) >= headerHeight) {
            return layoutParams.topMargin;
        }

        // The cast truncates toward zero. From -120, an offset of 3 gives -119.1 and moves the
        // margin to -119, while -3 gives -120.9 and leaves it at -120.
        layoutParams.topMargin = (int) newTopMargin;
        mHeaderView.setLayoutParams(layoutParams);
        invalidate();
        return layoutParams.topMargin;
    }

    /**
     * Pins the header fully visible at margin 0. REFRESHING blocks new pulls in checkPullIntercept
     * until onHeaderRefreshComplete resets the state.
     */
    private void triggerHeaderRefresh() {
        headerState = REFRESHING;
        setHeaderTopMargin(0);
        headerArrow.startAnimation(headerRotateAnimation);
        if (headerListener != null) {
            headerListener.onHeaderRefresh(this);
        }
    }

    /**
     * Keeps the column shifted up so the whole footer stays visible, swaps the arrow for the
     * progress bar, then notifies the listener.
     */
    private void triggerFooterRefresh() {
        footerState = REFRESHING;
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerArrow.setVisibility(View.GONE);
        footerArrow.clearAnimation();
        footerArrow.setImageDrawable(null);
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
        if (footerListener != null) {
            footerListener.onFooterRefresh(this);
        }
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams mLayoutParams = (LayoutParams) mHeaderView.getLayoutParams();
        mLayoutParams.topMargin = topMargin;
        mHeaderView.setLayoutParams(mLayoutParams);
        invalidate();
    }

    /**
     * The host must call this when its refresh finishes; until then headerState stays REFRESHING
     * and no pull is intercepted.
     */
    public void onHeaderRefreshComplete() {
        setHeaderTopMargin(-headerHeight);
        headerArrow.clearAnimation();
        headerState = PULL_To_REFRESH;
    }

    /**
     * Restores the footer's arrow, label and hidden progress bar, and resets the header margin to
     * -headerHeight, which also hides the footer and re-enables pulls.
     */
    public void onFooterRefreshComplete() {
        setHeaderTopMargin(-headerHeight);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
        footerText.setText(R.string.pull_to_refresh_footer_pull_label);
        footerProgress.setVisibility(View.GONE);
        footerState = PULL_To_REFRESH;
    }

    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        return params.topMargin;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        headerListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        footerListener = footerRefreshListener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

}
