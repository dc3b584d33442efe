// Stand-in for MuPDF's MuPDFPageAdapter (PDF renderer, not served by any registry here): own code written from this app's callers.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/** One view per page of the core's document: the rendered page, or its number where nothing can render. */
public class MuPDFPageAdapter extends BaseAdapter {

    private final Context context;
    private final MuPDFCore core;

    public MuPDFPageAdapter(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int width = parent != null && parent.getWidth() > 0
            ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        // Renders on the calling thread and never reuses convertView; MuPDF's adapter reuses its
        // page views.
        Bitmap page = core.renderPage(position, width);
        if (page != null) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageBitmap(page);
            return image;
        }
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(24f);
        text.setText("Page " + (position + 1) + " / " + getCount());
        return text;
    }
}
