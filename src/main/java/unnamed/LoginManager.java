/*
 * Keeps the signed-in user in a process-wide singleton backed by preferences: the user is stored
 * as JSON under login_user_info and read back lazily on first access. Logout removes that entry,
 * drops the cached user, closes an activity and opens the login screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.module.basis.ui.activity.BaseActivity;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.activity.LoginActiviy;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private LoginUserInfo loginUser;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setLoginUser(LoginUserInfo user) {
        if (user != null) {
            // The JSON is written whenever user is non-null, but the cached copy is replaced only
            // when one is already held; with none cached, the next getLoginUser reads the saved
            // JSON back.
            String json = JsonParser.toJson(user);
            PrefsUtil.putValue("login_user_info", String.class, json);
            if (null != this.loginUser) {
                this.loginUser = user;
            }
        }
    }

    public LoginUserInfo getLoginUser() {
        if (null == this.loginUser) {
            // PrefsUtil returns the default for an empty stored string, so with no saved entry
            // loginUser stays null.
            String userJson = PrefsUtil.getValue("login_user_info", String.class,
                    "");
            if (!TextUtils.isEmpty(userJson)) {
                this.loginUser = JsonParser.fromJson(userJson, LoginUserInfo.class);
            }
        }
        return this.loginUser;
    }

    // 保存当前用户id, 并刷新消息状态
    public void clearSession() {
        // Called to fill loginUser from preferences before it is read; with no user, nothing is
        // saved, but the message check still runs.
        getLoginUser();
        if (loginUser != null) {
            PrefsUtil.putValue("user_id", String.class, String.valueOf(loginUser.userId));
        }

        MessageState.getInstance().pullMessagesIfStale();
    }

    // 登出
    public void logout(Activity activity) {
        clearLoginInfo();
        if (activity == null) {
            // With no activity passed, BaseActivity's current activity is used; if that is also
            // null, finish throws NullPointerException.
            activity = BaseActivity.getCurrentActivity();
        }
        activity.finish();
        Intent intent = new Intent(activity, LoginActiviy.class);
        activity.startActivity(intent);

        activity.overridePendingTransition(R.anim.my_course_activity_in,
                R.anim.laucher_activity_left);
    }

    private void clearLoginInfo() {
        final String[] loginKeys = new String[]{"login_user_info"};
        PrefsUtil.removeKeys(loginKeys);
        loginUser = null;
    }
}
