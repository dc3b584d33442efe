/*
 * Runs a plain account login with no school choice. Setup restores the current user from
 * LoginManager and logs in with its stored encoded password, or else focuses the account field and
 * shows the keyboard. Submitting checks the account and then the password, encodes a changed
 * password, and calls the API on the thread pool. On success the user is stored and saved to
 * preferences, and the screen is replaced by HomeActivity.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.module.basis.ui.activity.BaseActivity;
import com.module.basis.ui.message.MessageManager;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;
import com.solrifen.zhitu.phone.ui.HomeActivity;

public class ZhituLoginHolder extends BaseViewHolder implements View.OnClickListener {

    private EditText numberInput;
    private EditText passwordInput;
    private TextView loginButton;

    /**
     * Current user at setup. Its loginPassword is the encoded form that submitLogin compares with
     * the typed text.
     */
    private LoginUserInfo savedLogin;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_login_zhitu;
    }

    @Override
    protected void onViewReady() {
        numberInput = (EditText) findViewById(R.id.et_number);
        passwordInput = (EditText) findViewById(R.id.et_password);
        loginButton = (TextView) findViewById(R.id.tv_login_btn);

        loginButton.setOnClickListener(this);
        restoreLoginState();
    }

    private void restoreLoginState() {
        savedLogin = LoginManager.getInstance().getLoginUser();

        // Any saved user triggers an immediate login; this holder makes no school check.
        if (savedLogin != null) {
            numberInput.setText(String.valueOf(savedLogin.loginAccount));

            passwordInput.setText(String.valueOf(savedLogin.loginPassword));

            loginZhitu(savedLogin.loginAccount, savedLogin.loginPassword);

        } else {
            numberInput.requestFocus();

            // The keyboard is shown 200 ms after the focus request instead of at the same moment.
            numberInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppHelper.showSoftInput(numberInput);
                }
            }, 200);
        }
    }

    @Override
    public void bindData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_btn:
                submitLogin();
                break;
            default:
                break;
        }
    }

    private void submitLogin() {
        String error = null;
        final String number = numberInput.getText().toString();
        String password = passwordInput.getText().toString();

        // The account is checked first, so with both fields empty only the account warning
        // appears.
        if (TextUtils.isEmpty(number)) {
            error = "请输入邮箱地址或用户名";
        } else if (TextUtils.isEmpty(password)) {
            error = "请输入密码";

        }

        if (!TextUtils.isEmpty(error)) {
            MessageManager.showSingleMessage(error, MessageManager.SingleMessageType.WARNING);
        } else {
            // 已保存的密码已经编码过，不再重复编码
            if (savedLogin != null && password.equals(savedLogin.loginPassword)) {
            } else {
                // A password that differs from the saved encoded one is encoded here. A restored
                // password field submitted unchanged is sent as is.
                password = SignUtils.encodePassword(password);
            }

            final String pwd = password;

            loginZhitu(number, pwd);
        }
    }


    /**
     * Shows a progress message, then calls MoocApi.login on a pool thread. On success it stamps
     * the account, password and loginType 1 on the user and stores it before switching screens on
     * the UI thread. A null result shows an error message.
     */
    private void loginZhitu(final String account, final String password) {
        MessageManager.showProgress("登录认证中...", false);

        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MoocApi service = new MoocApi();

                final LoginUserInfo loginUser = service.login(account, password);

                if (loginUser != null) {

                    loginUser.loginAccount = account;

                    // Kept in encoded form, which lets submitLogin skip re-encoding when the field
                    // is next submitted unchanged.
                    loginUser.loginPassword = password;

                    //非学校登录
                    loginUser.loginType = 1;

                    // The school name and URL arguments are empty because this path has no school.
                    LoginManager.getInstance().setLoginUser(loginUser);
                    UserPrefs.saveLoginInfo(AppFlags.appContext,
                            1,
                            account,
                            password,
                            loginUser.userId,
                            loginUser.aliasName,
                            loginUser.avatarUrl,
                            loginUser.inSchool,
                            "0",
                            "",
                            "",
                            loginUser.spoc,
                            "");
                    AppHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ZhituLoginHolder.this.onLoginSuccess();
                        }
                    });
                } else {
                    MessageManager.showSingleMessage("登录认证失败！",
                            MessageManager.SingleMessageType.ERROR);
                }
            }
        });
    }

    /**
     * Unlike the school login holder, this saves no school before switching activities.
     */
    private void onLoginSuccess() {
        AppHelper.hideSoftInput(numberInput);

        MessageManager.dismiss();

        FragmentActivity activity = BaseActivity.getCurrentActivity();

        Intent intent = new Intent(activity, HomeActivity.class);

        // The current activity is finished and HomeActivity is started from it, so the login
        // screen is replaced.
        activity.finish();

        activity.startActivity(intent);
    }
}
