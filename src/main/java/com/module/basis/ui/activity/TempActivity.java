/*
 * Activity whose layout is activity_theme and whose views come from one fragment chosen by the
 * intent's fragment_index extra. That index is -1 when the extra is absent and is passed to
 * createFragment as is. Subclasses supply createFragment and initData.
 */
package com.module.basis.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import unnamed.AppResources;

public abstract class TempActivity extends BaseActivity {


	@Override
	public int getLayoutId() {
		return AppResources.Layout.activity_theme;
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {

	}

	@Override
	public void initViews() {
		loadFragmentFromIntent();
	}

	/**
	 * 根据Intent中的参数加载fragment
	 */
	private void loadFragmentFromIntent() {
		final Intent intent = this.getIntent();
		final int fragmentIndex = (intent.getIntExtra("fragment_index", -1));
		boolean createNewFragment = intent.getBooleanExtra("createNewFragment", false);
		// 载入指定的fragment
		if (createNewFragment) {
			this.showFragment(fragmentIndex, false);
		} else {
			this.showFragment(fragmentIndex, false);
		}



	}
}
