/*
 * Hosts two login fragments in one activity and shows one at a time inside the fl_page container.
 * initViews has to run before initData, because initData calls showFragment, which reads the two
 * fragment fields created in initViews. The stored login user picks the page: a non-zero loginType
 * selects the second page. showFragment hides the current fragment, adds the new one only on its
 * first use, and records it in shownFragment for the next switch.
 */
package com.solrifen.zhitu.phone.news.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;

import unnamed.LoginManager;
import unnamed.LoginPage;
import unnamed.ZhituLoginPage;

public class LoginActiviy extends ZhiTuBaseActivity {

    private LoginPage       loginFragment;
    private ZhituLoginPage  accountLoginFragment;
    private Fragment        shownFragment;

    @Override
    public int getLayoutId() {
        return R.layout.news_activity_login;
    }

    @Override
    public void initViews() {
        loginFragment = new LoginPage();
        accountLoginFragment = new ZhituLoginPage();

    }

    @Override
    public void initData() {
        LoginUserInfo loginUserInfo = LoginManager.getInstance().getLoginUser();
        int pageIndex = 1;
        // Example: with no stored user, or loginType 0, page 1 (loginFragment) shows; with
        // loginType 2, page 2 (accountLoginFragment) shows.
        if(loginUserInfo != null && loginUserInfo.loginType != 0) {
            pageIndex = 2;
        }
        showFragment(pageIndex);
    }

    public void showFragment(int pageIndex) {

        Fragment newFragment = null;
        // Any index other than 1 selects accountLoginFragment, so 0 and 2 both show it.
        if(pageIndex == 1) {
            newFragment = loginFragment;
        }
        else {
            newFragment = accountLoginFragment;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Hiding rather than removing keeps the old fragment attached, so switching back does not
        // rebuild it.
        if (shownFragment != null && shownFragment.isAdded()) {
            shownFragment.onPause();
            transaction.hide(shownFragment);
        }
        // Adding a fragment that is already added would throw, so each fragment is added only on
        // its first display.
        if (!newFragment.isAdded()) {
            transaction.add(R.id.fl_page, newFragment);
        }

        transaction.show(newFragment);
        newFragment.onResume();
        // This commit still runs if the activity's state has already been saved, where a plain
        // commit would throw.
        transaction.commitAllowingStateLoss();
        shownFragment = newFragment;
    }

}
