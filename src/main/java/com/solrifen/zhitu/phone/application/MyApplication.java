/*
 * Enables multidex in attachBaseContext, right after the base context is attached and before
 * onCreate runs. onCreate then passes AppFlags.init a preference name, a tag and the on-disk cache
 * path from Helpers. It passes itself twice, the second time as the FragmentCallback. All three
 * callback methods here are empty.
 */
package com.solrifen.zhitu.phone.application;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;

import com.module.basis.util.file.Helpers;

import unnamed.AppFlags;
import unnamed.FragmentCallback;

public class MyApplication extends MultiDexApplication implements FragmentCallback {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppFlags.init(0, this, false, "YOUR_APP_ID", "preference_configs", "solrifen", Helpers.getDiskCacheDir(this, true, true).getPath(), this);
	}

	@Override
	public void onFragmentAttached(Activity activity, Fragment fragment) {
	}

	@Override
	public void onFragmentSelected(Activity activity, Fragment fragment) {
	}

	@Override
	public void onFragmentChanged(Activity activity, Fragment fragment) {
	}
}
