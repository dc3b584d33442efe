/*
 * Pages through a list of image URLs full screen, one ImageView per page. launch packs the URLs
 * and the start index into the Intent, and onCreate reads them back. The ViewPager adapter creates
 * and loads each page on demand and removes it when it is paged away; the pager then jumps to the
 * start index. Tapping any page finishes the activity.
 */
package com.solrifen.zhitu.phone.news.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;

/**
 * Full-screen viewer for the nine-grid images: swipes through the list, starting at the tapped
 * one; a tap closes it.
 */
public class PhotoActivity extends Activity {
    /**
     * Intent keys shared by launch and onCreate.
     */
    public static final String EXTRA_URLS = "urls";
    public static final String EXTRA_INDEX = "index";

    /**
     * Opens the viewer on urls from index. The third argument is unused (the callers pass null).
     */
    public static void launch(Activity activity, List<String> urls, Object extra, int index) {
        // Nothing starts without an activity or without images.
        if (activity == null || urls == null || urls.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, PhotoActivity.class);
        // Copied into an ArrayList because Intent string-list extras take that type.
        intent.putStringArrayListExtra(EXTRA_URLS, new ArrayList<String>(urls));
        intent.putExtra(EXTRA_INDEX, index);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        // A missing extra gives an empty pager instead of a null list.
        final List<String> list = urls != null ? urls : new ArrayList<String>();
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, which destroyItem removes.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PhotoActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                int width = getResources().getDisplayMetrics().widthPixels;
                // Each page loads its image at full screen size.
                ImageLoader.getInstance().load(list.get(position), image, true, true, width, getResources().getDisplayMetrics().heightPixels);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the index to the page range; with no extra, it starts at 0.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_INDEX, 0));
        setContentView(pager);
    }
}
