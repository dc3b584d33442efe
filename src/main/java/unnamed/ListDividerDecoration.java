/*
 * Spaces and draws single-color dividers between RecyclerView items. For a grid (spanCount not 0),
 * getItemOffsets splits the divider width between side-by-side cells and puts a full gap above
 * every row but the first. For a list, it gives each item half a gap above and below. onDraw then
 * paints over those gaps, with horizontal lines when the orientation is vertical and vertical
 * strips otherwise.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Reads the theme's list divider drawable, which is drawn under the colored rectangle in each
     * gap.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;
    private int mDividerHeight;
    private int spanCount;
    private int orientation;
    private final boolean showFirstDivider;
    private Paint mPaint;

    public ListDividerDecoration(Context context, int orientation, int color, int dividerHeight, int spanCount, boolean showFirstDivider) {
        this.orientation = orientation;
        mDividerHeight = dividerHeight;
        this.spanCount = spanCount;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        this.showFirstDivider = showFirstDivider;
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildLayoutPosition(view);
        if (spanCount != 0) {
            // Example with spanCount 3 and a divider of 10: position 4 gets left 5, right 5 and
            // top 10; position 3 starts a row, so left 0; position 2 ends the first row, so right
            // 0 and top 0.
            if (itemPosition == 0 || itemPosition % spanCount == 0) {
                outRect.left = 0;
            } else {
                outRect.left = mDividerHeight / 2;
            }

            if ((itemPosition + 1) % spanCount == 0) {
                outRect.right = 0;
            } else {
                outRect.right = mDividerHeight / 2;
            }

            if (itemPosition < spanCount) {
                outRect.top = 0;
            } else {
                outRect.top = mDividerHeight;
            }
        } else {
            // Two neighbors each add half a gap, so a divider of 10 leaves 10 pixels between them;
            // the first item gets a full gap above only when showFirstDivider is set.
            if (itemPosition == 0) {
                outRect.top = showFirstDivider ? mDividerHeight : 0;
            } else {
                outRect.top = mDividerHeight / 2;
            }
            outRect.bottom = mDividerHeight / 2;
            outRect.left = 0;
            outRect.right = 0;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // A vertical list needs lines across its width, which horizontalDraw draws.
        if (orientation == LinearLayoutManager.VERTICAL) {
            horizontalDraw(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each strip starts at the child's right edge plus margin, is mDividerHeight wide and
            // spans the padded height of the parent.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                // Drawn after the drawable on the same bounds, so the paint color covers it
                // wherever the color is opaque.
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    private void horizontalDraw(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // No line is drawn below the last attached child.
            if (i == childCount - 1) break;
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
