/*
 * Shows a list of image URLs as square cells, loading each URL into its own ImageView and
 * reporting taps through NineGridClickListener. setUrlList rebuilds the children and requests
 * layout. onMeasure and onLayout then derive cell size and grid position from the same columns()
 * count, which keeps the children and urlList in step.
 */
package com.module.basis.ui.view.widget.ninegridlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;

/**
 * Up to nine images in a grid: one image spans the width at 2/3, four go 2 by 2, others 3 per row.
 * Hidden when the list is empty.
 */
public class NineGridLayoutImpl extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private final List<String> urlList = new ArrayList<String>();
    private NineGridClickListener clickListener;
    private int spacing;

    public NineGridLayoutImpl(Context context) {
        this(context, null);
    }

    public NineGridLayoutImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setNineGridClickListener(NineGridClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setUrlList(List<String> urls) {
        urlList.clear();
        if (urls != null) {
            for (String url : urls) {
                // Only the first MAX_COUNT URLs are kept; a null or empty list clears the grid and
                // hides it.
                if (urlList.size() < MAX_COUNT) {
                    urlList.add(url);
                }
            }
        }
        removeAllViews();
        setVisibility(urlList.isEmpty() ? GONE : VISIBLE);
        for (int i = 0; i < urlList.size(); i++) {
            final int index = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Each tap receives a copy of the list, so the receiver cannot change the
                        // grid's own list.
                        clickListener.onClickImage(index, urlList.get(index), new ArrayList<String>(urlList));
                    }
                }
            });
            addView(image);
            // Images are requested at a third of the screen width, whatever the cell size.
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            ImageLoader.getInstance().load(urlList.get(i), image, true, true, size, size);
        }
        requestLayout();
    }

    private int columns() {
        int n = urlList.size();
        // 1 URL gives 1 column, 2 or 4 give 2, and every other count gives 3.
        return n == 1 ? 1 : (n == 2 || n == 4) ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int n = urlList.size();
        if (n == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int cols = columns();
        int inner = width - getPaddingLeft() - getPaddingRight();
        // Cells are a third of the inner width less two gaps, even with 2 columns; a single image
        // takes two thirds. With an inner width of 300 and spacing 4, the cell is 97, or 200 for
        // one image.
        int cell = n == 1 ? inner * 2 / 3 : (inner - spacing * 2) / 3;
        // Ceiling division: 5 URLs in 3 columns give 2 rows, so the height is 2×97 + 4 plus
        // padding.
        int rows = (n + cols - 1) / cols;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(width, rows * cell + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cols = columns();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cell = child.getMeasuredWidth();
            // Row and column come from the index: with 3 columns, index 4 is row 1, column 1, so
            // left is padding + 101.
            int left = getPaddingLeft() + (i % cols) * (cell + spacing);
            int top = getPaddingTop() + (i / cols) * (cell + spacing);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
