/*
 * Shows a splash screen that leads to login. On create it stores the display size on the
 * application object, clears the login session through LoginManager, sets a decoded background
 * bitmap and starts the logo animation. After a delay of 1000 passed to AppHelper.postDelayed, it
 * opens LoginActiviy and finishes itself. The bitmap is kept in a field so that onDestroy can
 * recycle it.
 */
package com.solrifen.zhitu.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.news.activity.LoginActiviy;

import java.io.InputStream;

import unnamed.AppHelper;
import unnamed.LoginManager;

public class WelcomeActivity extends Activity {

	private ImageView logoView;
    public RelativeLayout backgroundLayout;
    public Bitmap backgroundBitmap;

    // 总管理器
    private ZhituApplication app;

    private Animation logoAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        app = (ZhituApplication) getApplication();

        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        // Pixel width and height go onto the shared application object, where any component
        // holding that object can read them.
        app.screenWidth = dm.widthPixels;  
        app.screenHeight = dm.heightPixels;  
        LoginManager.getInstance().clearSession();
        initViews();
        
        // The logo animation runs during this delay. The move to login then happens with no user
        // input.
        AppHelper.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				launchLoginActivity();
			}
		}, 1000);
    }
    
    private void launchLoginActivity() {
    	Intent intent = new Intent(WelcomeActivity.this,LoginActiviy.class);
    	startActivity(intent);
    	finish();
		// Android applies this transition only when it is called right after startActivity or
		// finish, so it has to stay at this point.
		this.overridePendingTransition(R.anim.my_course_activity_in,
				R.anim.laucher_activity_left);
    }

    private void initViews() {
    	logoView = (ImageView) findViewById(R.id.imageView1);
    	backgroundLayout = (RelativeLayout) findViewById(R.id.bg);
    	backgroundBitmap = decodeBitmap(this, R.drawable.welbg);
    	BitmapDrawable bd = new BitmapDrawable(getResources(),backgroundBitmap);
    	backgroundLayout.setBackgroundDrawable(bd);
    	logoAnimation = AnimationUtils.loadAnimation(this, R.anim.logo_view_up);
    	// Keeps the logo at the end position of the animation instead of letting it snap back to
    	// where it started.
    	logoAnimation.setFillAfter(true);
    	logoView.startAnimation(logoAnimation);
    }
    
    public static Bitmap decodeBitmap(Context context,int drawableId) {

    	Bitmap bm = null;
    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888. A 1080x1920 image
    	// therefore takes 4,147,200 bytes instead of 8,294,400.
    	opt.inPreferredConfig = Bitmap.Config.RGB_565;
    	opt.inPurgeable = true;
    	opt.inInputShareable = true;

    	InputStream is = context.getResources().openRawResource(drawableId);
    	// BitmapFactory returns null when the stream cannot be decoded.
    	bm = BitmapFactory.decodeStream(is, null, opt);

    	return bm;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Recycling the bitmap frees its pixel memory before collection. The null and isRecycled
    	// checks keep a second recycle or a failed decode from reaching recycle().
    	if(null != backgroundBitmap && !backgroundBitmap.isRecycled()) {
    		backgroundBitmap.recycle();
    		System.gc();
    	}
    }
    
    
}
