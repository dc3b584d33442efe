/*
 * Plays a door-opening intro: two half images slide out to either side, and after a fixed delay
 * the screen stores the app version and opens login. Each slide waits 800 ms and then runs for
 * 1000 ms, so the doors are open by 1800 ms. The hand-off runs at 2300 ms, which is 500 ms after
 * that.
 */
package com.solrifen.zhitu.phone.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;

import unnamed.PreferenceUtils;
import unnamed.PageNavigator;

public class GuideViewDoor extends Activity {

	private ImageView imageLeft;
	private ImageView imageRight;

	private ZhituApplication zhituApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_door);
		zhituApp = (ZhituApplication) getApplication();
		imageLeft = ((ImageView) findViewById(R.id.imageLeft));
		imageRight = ((ImageView) findViewById(R.id.imageRight));

		AnimationSet animationSet = new AnimationSet(true);
		// Moves the left image left by its own width; the other coordinates stay 0, so it moves
		// only horizontally.
		TranslateAnimation mAnimation1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				-1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		mAnimation1.setDuration(1000);
		animationSet.setStartOffset(800);
		animationSet.addAnimation(mAnimation1);
		// fillAfter keeps the image at its end position, so the door stays open until the activity
		// finishes.
		animationSet.setFillAfter(true);
		imageLeft.startAnimation(animationSet);

		AnimationSet animationSet2 = new AnimationSet(true);
		// Mirror of the left door: this image moves right by its own width.
		TranslateAnimation mAnimation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		mAnimation2.setDuration(1000);
		animationSet2.addAnimation(mAnimation2);
		animationSet2.setStartOffset(800);
		animationSet2.setFillAfter(true);
		imageRight.startAnimation(animationSet2);

		AnimationSet animationSet3 = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 3, 1, 3,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.0001f);
		alphaAnimation.setDuration(1000);
		animationSet3.addAnimation(scaleAnimation);
		animationSet3.addAnimation(alphaAnimation);
		animationSet3.setFillAfter(true);

		// The version name is saved through PreferenceUtils under the "WelcomeActivity" key before
		// login opens. finish() then removes the intro screen from the back stack.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				PreferenceUtils.putString(GuideViewDoor.this, "WelcomeActivity", zhituApp.versionName,zhituApp.versionName);
				PageNavigator.startLogin(GuideViewDoor.this);
				finish();

			}
		}, 2300);
	}
}
