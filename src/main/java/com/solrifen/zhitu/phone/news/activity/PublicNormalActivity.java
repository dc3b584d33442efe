/*
 * Activity whose page comes from an index: the index is matched to a FragmentConfigEnum entry, and
 * FragmentFactory builds that page; initData does nothing.
 */
package com.solrifen.zhitu.phone.news.activity;

import com.module.basis.ui.activity.TempActivity;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

import unnamed.ActivityFragment;
import unnamed.FragmentFactory;

public class PublicNormalActivity extends TempActivity {

	@Override
	public void initData() {
    }

    @Override
    public ActivityFragment createFragment(int pageIndex, boolean isAnimation) {
        return FragmentFactory.createFragment(FragmentConfigEnum.fromIndex(pageIndex));
    }

}
