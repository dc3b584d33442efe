/*
 * Chooses between a first-run guide and going straight to login. On create it stores the display
 * size, then compares a string read through PreferenceUtils with the app's versionName. A match
 * hands off to PageNavigator.startLogin and finishes this activity. Otherwise six guide layouts
 * are inflated into a ViewPager through GuidePagerAdapter, and a page listener moves the focused
 * image across six indicator ImageViews. The start button on the sixth page opens GuideViewDoor
 * and finishes. Resume and pause are reported to StatService.
 */
package com.solrifen.zhitu.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.widget.GuideViewDoor;

import java.util.ArrayList;

import unnamed.PreferenceUtils;
import unnamed.GuidePagerAdapter;
import unnamed.PageNavigator;

public class WelcomeNewActivity extends Activity {

	private GuidePagerAdapter guideAdapter;
	private Button startButton;
	private ZhituApplication app;
	private ImageView pageIndicator0, pageIndicator1, pageIndicator2,
			pageIndicator3, pageIndicator4,pageIndicator5;
	private ViewPager viewPager;
	/**
	 * Passed to PreferenceUtils together with versionName when reading the stored version.
	 * Changing this text changes which stored value is read.
	 */
	public String tag = "WelcomeActivity";
	private View guideView1, guideView2, guideView3, guideView4,guideView5,guideView6;
	/**
	 * Index of the last selected page, 0 to 5, written by PageChangeListener.
	 */
	private int currentPage = 0;
	private ArrayList<View> pageViews;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = (ZhituApplication) getApplication();


		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm); 

		app.screenWidth = dm.widthPixels;  
		app.screenHeight = dm.heightPixels;  

		// Guide pages are skipped once they were shown for the current version
		String shownVersion = PreferenceUtils.getString(this, tag, app.versionName, "");
		// Any mismatch, including the default returned when nothing is stored, takes the else
		// branch and shows the guide.
		if (shownVersion.equals(app.versionName)) {
			PageNavigator.startLogin(this);
			// Finishing here removes this activity from the back stack, so Back from login does
			// not return to it.
			finish();
		} else {

			// initViews must run first, because initData uses the pager, adapter, list and button
			// that it assigns.
			initViews();

			initData();
		}
		
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);

		guideView1 = inflater.inflate(R.layout.guide_view01, null);
		guideView2 = inflater.inflate(R.layout.guide_view02, null);
		guideView3 = inflater.inflate(R.layout.guide_view03, null);
		guideView4 = inflater.inflate(R.layout.guide_view04, null);
		guideView5 = inflater.inflate(R.layout.guide_view05, null);
		guideView6 = inflater.inflate(R.layout.guide_view06, null);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pageViews = new ArrayList<View>();
		guideAdapter = new GuidePagerAdapter(pageViews);

		pageIndicator0 = (ImageView) findViewById(R.id.page0);  
		pageIndicator1 = (ImageView) findViewById(R.id.page1);  
		pageIndicator2 = (ImageView) findViewById(R.id.page2);  
		pageIndicator3 = (ImageView) findViewById(R.id.page3);
		pageIndicator4 = (ImageView) findViewById(R.id.page4);
		pageIndicator5 = (ImageView) findViewById(R.id.page5);
		// The button is looked up inside the sixth guide view, not in the activity layout, because
		// it belongs to that page's inflated layout.
		startButton = (Button)guideView6.findViewById(R.id.startBtn);
	}

	private void initData() {
		viewPager.setOnPageChangeListener(new PageChangeListener());
		 viewPager.setAdapter(guideAdapter); 
		// The views are added after setAdapter. notifyDataSetChanged below makes the pager query
		// the adapter again for its pages.
		pageViews.add(guideView1);
		pageViews.add(guideView2);
		pageViews.add(guideView3);
		pageViews.add(guideView4);
		pageViews.add(guideView5);
		pageViews.add(guideView6);
		guideAdapter.notifyDataSetChanged();
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToGuideDoor();
			}
		});
	}
	
	private void goToGuideDoor() {
		Intent intent = new Intent();
		intent.setClass(WelcomeNewActivity.this, GuideViewDoor.class);
		startActivity(intent);
		// Finishing keeps Back from returning to the guide.
		finish();
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override  
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override  
		public void onPageSelected(int position) {

			switch (position) {  
			case 0:  
				pageIndicator0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));  
				pageIndicator1.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_unfocused));  

				break;  
			case 1:  
				pageIndicator1.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_focused));  
				pageIndicator0.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_unfocused));  
				pageIndicator2.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_unfocused));  
				break;  
			case 2:  
				pageIndicator2.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_focused));  
				pageIndicator1.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_unfocused));  
				pageIndicator3.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_unfocused));  
				break;  
			case 3:  
				pageIndicator3.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_focused));  
				pageIndicator4.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_unfocused));  
				pageIndicator2.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_unfocused));  
				break;
			case 4:  
				pageIndicator4.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_focused));  
				pageIndicator3.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_unfocused));  
				pageIndicator5.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_unfocused));  
				break;
			case 5:  
				pageIndicator5.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_focused));  
				pageIndicator4.setImageDrawable(getResources().getDrawable(  
						R.drawable.page_indicator_unfocused));  
				break;
			}  

			currentPage = position;

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// StatService is called on resume and again on pause, so each visible period of this
		// activity is reported.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
