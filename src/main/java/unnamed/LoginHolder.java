/*
 * Drives a login form that signs in either with a school account or with a plain account. On setup
 * it restores the saved school and user; with both it logs in at once, and otherwise it focuses
 * the account field and fetches the school list in the background. The picker hands that list to a
 * selection screen and, through a result callback, sets selectedSchool and switches the logo and
 * hint. Submitting validates the fields, encodes the password unless it is the saved encoded one,
 * and routes by the school's orgId. Both login paths run the network call on the thread pool and
 * return to the UI thread only on success.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.basis.ui.activity.BaseActivity;
import com.module.basis.ui.message.MessageManager;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.activity.LoginActiviy;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;
import com.solrifen.zhitu.phone.news.bean.School;
import com.solrifen.zhitu.phone.ui.HomeActivity;
import com.solrifen.zhitu.phone.ui.RegisterActivity;
import com.solrifen.zhitu.phone.ui.SelectSchoolActivity;

import java.io.Serializable;
import java.util.List;

public class LoginHolder extends BaseViewHolder implements View.OnClickListener {

    private RelativeLayout selectSchoolBtn;
    private LinearLayout schoolIconLayout;
    private EditText numberInput;
    private EditText passwordInput;
    private TextView loginButton;

    private ImageView schoolLogo;

    /**
     * Chosen school. Null sends submitLogin to loginZhitu. It is restored from preferences in
     * restoreLoginState and written back in onLoginSuccess.
     */
    private School selectedSchool;

    /**
     * User held by LoginManager at setup. Its loginPassword is already encoded and is compared
     * with the typed password in submitLogin.
     */
    private LoginUserInfo savedLogin;


    /**
     * Filled by loadSchoolList on a pool thread and read by openSchoolPicker; it stays null until
     * a load has finished.
     */
    private List<School> schoolList;

    /**
     * Set while a school list request runs, so loadSchoolList starts at most one at a time and
     * openSchoolPicker does not warn during it.
     */
    private boolean schoolLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_login;
    }

    @Override
    protected void onViewReady() {
        selectSchoolBtn = (RelativeLayout) findViewById(R.id.rl_select_school_btn);
        schoolIconLayout = (LinearLayout) findViewById(R.id.ll_school_icon);
        schoolLogo = (ImageView) findViewById(R.id.iv_school_log);
        numberInput = (EditText) findViewById(R.id.et_number);
        passwordInput = (EditText) findViewById(R.id.et_password);
        loginButton = (TextView) findViewById(R.id.tv_login_btn);

        // Both the select button and the logo area open the picker, so a chosen school can be
        // changed by tapping its logo.
        selectSchoolBtn.setOnClickListener(this);
        schoolIconLayout.setOnClickListener(this);

        loginButton.setOnClickListener(this);
        findViewById(R.id.rl_login_zhitu).setOnClickListener(this);

        findViewById(R.id.signup).setOnClickListener(this);

        //默认显示为邮箱/用户名/手机号
        if (selectedSchool == null) {
            numberInput.setHint("邮箱/用户名/手机号");
        }

        // Runs after the default hint is set; restoring a school here leaves that hint in place,
        // and only the picker callback switches it.
        restoreLoginState();
    }

    private void restoreLoginState() {
        // The school is stored as JSON under login_school by onLoginSuccess. With the empty
        // default, nothing is parsed and selectedSchool stays null.
        String schoolJson = PrefsUtil.getValue("login_school", String.class, "");

        if (!TextUtils.isEmpty(schoolJson)) {
            selectedSchool = JsonParser.fromJson(schoolJson, School.class);
        }

        savedLogin = LoginManager.getInstance().getLoginUser();

        // Automatic login needs both a saved user and a saved school, and sends the stored,
        // already encoded password through loginBySchool. This branch does not load the school
        // list, so a later picker tap first warns and starts the load.
        if (savedLogin != null && selectedSchool != null) {
            numberInput.setText(String.valueOf(savedLogin.loginAccount));

            passwordInput.setText(String.valueOf(savedLogin.loginPassword));

            loginBySchool(savedLogin.loginAccount, selectedSchool.apiUrl, savedLogin.loginPassword);

        } else {
            numberInput.requestFocus();

            // Shows the keyboard 200 ms after the focus request instead of at the same moment.
            numberInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppHelper.showSoftInput(numberInput);
                }
            }, 200);

            //请求学校列表数据
            loadSchoolList();

            // With a school restored but no saved user, this swaps the select button for that
            // school's logo.
            refreshSchoolView();
        }

    }


    private void refreshSchoolView() {
        // Acts only when a school is chosen and never switches back to the select button. The logo
        // is loaded with sizes of 18 and 5 units from AppHelper.getUnitSize().
        if (selectedSchool != null) {
            selectSchoolBtn.setVisibility(View.GONE);
            schoolIconLayout.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().load(selectedSchool.logoUrl, schoolLogo, true, true, AppHelper.getUnitSize() * 18, AppHelper.getUnitSize() * 5);
        }
    }


    private void loadSchoolList() {
        // The flag is set before the task is queued, so a second call made during the request
        // returns at once. The fetched list replaces schoolList when the request returns.
        if (!schoolLoading) {
            schoolLoading = true;
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    MoocApi service = new MoocApi();
                    schoolList = service.getSchools();
                    schoolLoading = false;
                }
            });
        }
    }

    @Override
    public void bindData() {

    }


    @Override
    public void onClick(View v) {
        FragmentActivity activity;
        // Each branch looks up the current activity at click time instead of holding one.
        switch (v.getId()) {
            case R.id.rl_select_school_btn://选择单位
            case R.id.ll_school_icon:
                openSchoolPicker();
                break;

            case R.id.tv_login_btn:
                submitLogin();
                break;

            case R.id.signup:
                activity= BaseActivity.getCurrentActivity();
                activity.startActivity(new Intent(activity,RegisterActivity.class));
                break;

            case R.id.rl_login_zhitu:
                activity = BaseActivity.getCurrentActivity();
                // Fragment 2 is shown only when the host is a LoginActiviy; any other host ignores
                // the tap.
                if(activity!=null && activity instanceof LoginActiviy){
                    LoginActiviy loginActiviy = (LoginActiviy) activity;
                    loginActiviy.showFragment(2);
                }
                break;
            default:
                break;
        }
    }

    private void submitLogin() {
        String error = null;
        final String number = numberInput.getText().toString();
        String password = passwordInput.getText().toString();
        // A null school, or one with an empty orgId, later sends the login through loginZhitu
        // instead of the school API.
        final String schoolId = selectedSchool == null ? null : selectedSchool.orgId;

        // Either field being empty gives one shared warning and no request.
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(password)) {
            error = "请输入帐号或密码";
        }

        if (!TextUtils.isEmpty(error)) {
            MessageManager.showSingleMessage(error, MessageManager.SingleMessageType.WARNING);
        } else {
            // 已保存的密码已经编码过，不再重复编码
            if (savedLogin != null && password.equals(savedLogin.loginPassword)) {
            } else {
                // Any typed password that differs from the saved one is encoded here. For example,
                // a restored password field submitted unchanged is sent as is, while an edited one
                // is encoded first.
                password = SignUtils.encodePassword(password);
            }

            final String pwd = password;

            // No orgId means a plain account login; otherwise the chosen school's apiUrl is used.
            if (TextUtils.isEmpty(schoolId)) {
                loginZhitu(number, pwd);
            } else {
                loginBySchool(number, selectedSchool.apiUrl, pwd);
            }
        }
    }


    /**
     * Plain account login. It shows a progress message, then calls MoocApi.login on a pool thread.
     * On success it stamps the account, password and loginType 1 on the returned user, makes it
     * the current user and saves it with empty school fields before finishing on the UI thread. A
     * null result shows an error message instead.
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

                    // The password kept here is the encoded form, which lets submitLogin recognise
                    // it next time and skip encoding it again.
                    loginUser.loginPassword = password;

                    //非学校登录
                    loginUser.loginType = 1;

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
                            LoginHolder.this.onLoginSuccess();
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
     * 学校帐号登录
     */
    private void loginBySchool(final String number, final String apiUrl, final String password) {
        // Same flow as loginZhitu but against the chosen school's apiUrl, with loginType 0, and
        // the school's orgName and apiUrl are saved alongside the user. restoreLoginState also
        // calls it with the stored credentials.
        MessageManager.showProgress("登录认证中...", false);

        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MoocApi service = new MoocApi();

                final LoginUserInfo loginUser = service.loginBySchool(apiUrl, number, password);

                if (loginUser != null) {

                    loginUser.loginAccount = number;

                    loginUser.loginPassword = password;

                    //学校帐号登录类型
                    loginUser.loginType = 0;

                    LoginManager.getInstance().setLoginUser(loginUser);
                    UserPrefs.saveLoginInfo(AppFlags.appContext,
                            1,
                            number,
                            password,
                            loginUser.userId,
                            loginUser.aliasName,
                            loginUser.avatarUrl,
                            loginUser.inSchool,
                            "0",
                            selectedSchool.orgName,
                            selectedSchool.apiUrl,
                            loginUser.spoc,
                            "");
                    AppHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginHolder.this.onLoginSuccess();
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
     * Runs on the UI thread after either login path succeeds.
     */
    private void onLoginSuccess() {
        AppHelper.hideSoftInput(numberInput);

        MessageManager.dismiss();

        // Saving the school only after a successful login gives restoreLoginState the school that
        // last worked.
        PrefsUtil.putValue("login_school", String.class, JsonParser.toJson(selectedSchool));

        FragmentActivity activity = BaseActivity.getCurrentActivity();

        Intent intent = new Intent(activity, HomeActivity.class);

        // The current activity is finished and HomeActivity is started from it, so the login
        // screen is replaced.
        activity.finish();

        activity.startActivity(intent);
    }

    private void openSchoolPicker() {

        // A loaded list that is empty, or a load that failed (null), warns and reloads; while
        // loading nothing happens here.
        if (!schoolLoading && (schoolList == null || schoolList.size() == 0)) {
            MessageManager.showWarning("获取单位列表为空，请稍后再试！");
            loadSchoolList();
        } else if (!CollectionUtils.isEmpty(schoolList)) {
            // The list travels to SelectSchoolActivity as a Serializable extra, so its runtime
            // type must be serializable for this cast to succeed.
            Intent intent = new Intent();

            intent.putExtra("schoolList", (Serializable) schoolList);

            final FragmentActivity activity = BaseActivity.getCurrentActivity();

            // Only a BaseActivity host can take the result callback; with any other host the
            // picker is not opened.
            if (activity instanceof BaseActivity) {

                BaseActivity baseActivity = BaseActivity.class.cast(activity);

                intent.setClass(activity, SelectSchoolActivity.class);

                // The callback is registered on the host before the picker starts and filters on
                // request code 100, the same code passed to startActivityForResult below.
                baseActivity.setResultCallback(new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && requestCode == 100) {

                            if (selectedSchool == null) {
                                selectedSchool = new School();
                            }

                            // An empty or missing id skips the lookup and leaves the hint and logo
                            // unchanged.
                            String selectedId = data.getStringExtra("id");

                            if (!TextUtils.isEmpty(selectedId)) {

                                // A new School, so the entry picked before keeps its own id.
                                selectedSchool = new School();
                                selectedSchool.orgId = selectedId;

                                // Looks the id up in schoolList. With no match, the selection
                                // stays a School that carries only that orgId.
                                for (School school : schoolList) {
                                    if (school.orgId.equals(selectedSchool.orgId)) {
                                        selectedSchool = school;
                                        break;
                                    }
                                }

                                if (selectedSchool != null) {
                                    // Once a school is set, the account hint switches to the
                                    // school account wording.
                                    numberInput.setHint("学号/教职工号");
                                }
                                refreshSchoolView();
                            }

                        }
                    }
                });

                activity.startActivityForResult(intent, 100);
            }
        }
    }
}
