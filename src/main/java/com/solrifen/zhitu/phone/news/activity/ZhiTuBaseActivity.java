/*
 * Abstract base activity that maps a page index to a fragment through FragmentConfigEnum and
 * FragmentFactory, and leaves restoreState empty, so nothing is read back from the Bundle.
 */
package com.solrifen.zhitu.phone.news.activity;

import android.os.Bundle;

import com.module.basis.ui.activity.BaseActivity;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

import unnamed.ActivityFragment;
import unnamed.FragmentFactory;

public abstract class ZhiTuBaseActivity extends BaseActivity {


    @Override
    public ActivityFragment createFragment(int pageIndex, boolean isAnimation) {
        return FragmentFactory.createFragment(FragmentConfigEnum.fromIndex(pageIndex));
    }

    @Override
    public void restoreState(Bundle bundle) {

    }
}
