/*
 * Shows the about layout, with the version name read from ZhituApplication and a back button that
 * closes the screen.
 */
package com.solrifen.zhitu.phone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;

/**
 * 关于我们: the app's name and version, opened from the settings screen.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ZhituApplication app = (ZhituApplication) getApplication();

		Button backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView versionView = (TextView) findViewById(R.id.about_version);
		// The version text is a fixed prefix followed by the application's versionName.
		versionView.setText("版本 " + app.versionName);
	}
}
