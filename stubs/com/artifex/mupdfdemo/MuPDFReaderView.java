// Stand-in for MuPDF's MuPDFReaderView (PDF renderer, not served by any registry here): own code written from this app's callers.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one page of the adapter at a time. A fling, or a tap on the left/right third, moves to
 * the previous/next page; every change of the shown page calls onMoveToChild(index).
 */
public class MuPDFReaderView extends FrameLayout {

    private Adapter adapter;
    private int index = -1;
    private final GestureDetector gestures;

    public MuPDFReaderView(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > Math.abs(vy)) {
                    show(vx < 0 ? index + 1 : index - 1);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float third = getWidth() / 3f;
                if (e.getX() < third) {
                    show(index - 1);
                } else if (e.getX() > 2 * third) {
                    show(index + 1);
                }
                return true;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        index = -1;
        removeAllViews();
        // The first page is shown after the caller has finished setting up, unless it asks
        // for another page first.
        post(() -> {
            if (index < 0) {
                show(0);
            }
        });
    }

    public void setDisplayedViewIndex(int i) {
        show(i);
    }

    /** Called with the index of the page now shown. */
    protected void onMoveToChild(int i) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Keeps one page view with no zoom or in-page scrolling, unlike MuPDF's ReaderView, which
     * zooms and scrolls pages.
     */
    private void show(int i) {
        if (adapter == null || i < 0 || i >= adapter.getCount() || i == index) {
            return;
        }
        index = i;
        removeAllViews();
        View page = adapter.getView(i, null, this);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onMoveToChild(i);
    }
}
