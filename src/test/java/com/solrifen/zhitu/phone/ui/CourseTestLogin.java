package com.solrifen.zhitu.phone.ui;

import android.content.Context;

import unnamed.LoginManager;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;

import unnamed.MoocApi;
import unnamed.SignUtils;
import unnamed.UserPrefs;

/** Logs in the way the platform login page does (MoocApi, LoginManager, UserPrefs). */
final class CourseTestLogin {
    private CourseTestLogin() {
    }

    static LoginUserInfo login(Context context, String account) {
        String password = SignUtils.encodePassword("secret");
        LoginUserInfo user = new MoocApi().login(account, password);
        user.loginAccount = account;
        user.loginPassword = password;
        user.loginType = 1;
        LoginManager.getInstance().setLoginUser(user);
        UserPrefs.saveLoginInfo(context, 1, account, password, user.userId, user.aliasName, user.avatarUrl,
                user.inSchool, "0", "", "", user.spoc, "");
        return user;
    }
}
