/*
 * Lets a user pick a school and sign in with an account and password, then sends them on to the
 * next screen. onCreate reads the "courseTag" extra and starts requestSchools, which fills
 * app.schools. Tapping the school name or button1 opens SelectSchoolActivity with that list, and
 * its result sets schoolUrl, schoolName and schoolId. onAttachedToWindow fills the fields back in
 * from preferences after an earlier login. The login button calls login, which posts auth.login to
 * the chosen school's URL and passes the returned data, from and key to authenticate; authenticate
 * posts sys.auth to the base URL and saves the user through UserPrefs. Each of the three requests
 * is signed by SignUtils and saves its response cookie through CookieHelper.
 */
package com.solrifen.zhitu.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.NewLaucherActivity;
import com.solrifen.zhitu.phone.application.ZhituApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.CookieHelper;
import unnamed.CourseJsonParser;
import unnamed.SignUtils;
import unnamed.UserPrefs;

@Deprecated
public class UnifyLucherActivity extends Activity implements View.OnClickListener {

	private Button backButton, loginButton,btn;
	private TextView schoolNameView;
	private EditText accountEdit, passwordEdit;
	private RelativeLayout schoolLayout;

	/**
	 * schoolUrl starts empty, and the login button refuses to go on while it is empty. A pick in
	 * the school list or the saved login in onAttachedToWindow must set it first.
	 */
	private String schoolUrl = "",schoolId;
	private String schoolName = "";
	private int loginType = 0;
	private String account = "";
	private SharedPreferences preferences;
	private ZhituApplication app;
	
	/**
	 * Sent back to the launcher as "coursedetails" and checked after login: "1" returns to the
	 * caller with result code 27, and any other value opens HomeActivity.
	 */
	private String courseTag = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unifylucher);
		app = (ZhituApplication) getApplication();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The caller must start this screen with extras that include "courseTag". getExtras() is
		// used without a null check, and courseTag.equals is called after a successful login.
		courseTag = getIntent().getExtras().getString("courseTag");
		
		initViews();
		// The list is fetched at start so it is usually ready by the time the user opens the
		// picker.
		requestSchools();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		schoolNameView = (TextView) findViewById(R.id.textView2);
		schoolNameView.setOnClickListener(this);

		accountEdit = (EditText) findViewById(R.id.editText2);
		passwordEdit = (EditText) findViewById(R.id.editText3);

		loginButton = (Button) findViewById(R.id.stu_login_btn);
		loginButton.setOnClickListener(this);

		schoolLayout = (RelativeLayout) findViewById(R.id.schoollayout);

		btn = (Button) findViewById(R.id.button1);
		btn.setOnClickListener(this);
		
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// When the saved login type is 1, the school, URL, account and password come back from
		// preferences and the school row is hidden, so the user can log in without picking again.
		loginType = UserPrefs.getLoginType(preferences);
		if (loginType == 1) {
			schoolId = UserPrefs.getOrgId(preferences);
			account = UserPrefs.getLoginNo(preferences);
			schoolName = UserPrefs.getSchoolCode(preferences);
			schoolNameView.setText(schoolName);

			schoolUrl = UserPrefs.getLoginUrl(preferences);
			accountEdit.setText(account);
			passwordEdit.setText(UserPrefs.getPassword(preferences));
			schoolLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
			// Back always opens NewLaucherActivity explicitly, carrying courseTag, instead of just
			// returning to whatever started this screen.
			intent.setClass(UnifyLucherActivity.this, NewLaucherActivity.class);
			intent.putExtra("coursedetails", courseTag);
			startActivity(intent);
			finish();
			break;
		case R.id.textView2:
			// If the list has not arrived yet, a new fetch starts instead of opening an empty
			// picker, and the user must tap again once it loads.
			if (app.schools == null || app.schools.size() == 0) {
				Toast.makeText(this, "正在获取单位...", Toast.LENGTH_SHORT).show();
				requestSchools();
				return;
			}

			intent = new Intent();
			intent.putExtra("schoolList", (Serializable) app.schools);
			intent.setClass(UnifyLucherActivity.this, SelectSchoolActivity.class);
			// Request code 99 is the one matched in onActivityResult.
			startActivityForResult(intent, 99);
			break;
		case R.id.stu_login_btn:
			if (schoolUrl.equals("")) {
				Toast.makeText(this, "请选择单位", Toast.LENGTH_SHORT).show();
			}

			else {
				// Both fields must be non-empty; text made only of spaces still passes this check.
				if (!"".equals(accountEdit.getText().toString())
						&& !"".equals(passwordEdit.getText().toString()))
					login(schoolUrl);
				else
					Toast.makeText(this, "请输入帐号或密码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.button1:
			if (app.schools == null || app.schools.size() == 0) { 
				Toast.makeText(this, "正在获取单位...", Toast.LENGTH_SHORT).show();
				requestSchools();
				return;
			}
			intent = new Intent();
			intent.putExtra("schoolList", (Serializable) app.schools);
			intent.setClass(UnifyLucherActivity.this, SelectSchoolActivity.class);
			startActivityForResult(intent, 99);
			break;
		default:
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null result intent is handled. The picker's back button finishes without
		// setResult, so data is null and the earlier choice stays.
		if (data != null) {
			switch (requestCode) {
			case 99:
				schoolLayout.setVisibility(View.GONE);
				String name = data.getStringExtra("name");
				String schoolId = data.getStringExtra("id");
				schoolUrl = data.getStringExtra("url");
				schoolNameView.setText(name);
				schoolName = name;
				this.schoolId = schoolId;
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the base URL for the list of organisations (sys.org, index 1, size 200, type 40) and
	 * parses the result's "orgs" array into app.schools. Errors only show a toast, and app.schools
	 * is not touched on those paths.
	 */
	private void requestSchools() {
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "sys.org");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("index", "1");
		params.addBodyParameter("authuser", "");
		params.addBodyParameter("size", "200");
		params.addBodyParameter("type", "40");
		// the signature covers the body values in order, followed by the secret
		List<String> paramList = new ArrayList<String>();
		paramList.add("sys.org");
		paramList.add("chinamoocs");
		paramList.add("1");
		// The empty authuser value is still listed, so the signed values line up with the body
		// fields one for one.
		paramList.add("");
		paramList.add("200");
		paramList.add("40");
		paramList.add("YOUR_SIGN_SECRET");
		String sig = "";
		try {
			// If signing throws, sig stays empty and the request is still sent with an empty sign.
			sig = SignUtils.sign(paramList);
		} catch (Exception e) {
		}
		params.addBodyParameter("sign", sig.toLowerCase());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CookieHelper.saveCookie(responseInfo);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String code = json.optString("code");
							String message = json.optString("message",
									"服务器或网络出现错误，请稍候再试~");
							if ("000000".equals(code)) {
								// Writes into app.schools, the same list the picker buttons check
								// and pass to SelectSchoolActivity.
								CourseJsonParser.parseSchools(json
										.getJSONObject("result").optJSONArray(
												"orgs"), app.schools);
							} else {
								Toast.makeText(UnifyLucherActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(UnifyLucherActivity.this,
									"单位解析出错...", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(UnifyLucherActivity.this, "获取单位失败...",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Posts auth.login to the school's own URL with the account and the password encoded by
	 * SignUtils. On code "000000" the result's data, from and key go to authenticate, along with
	 * the plain password and schoolName for saving. Any other code shows the server's message.
	 */
	private void login(final String url) {
		final String username = accountEdit.getText().toString();
		final String password = passwordEdit.getText().toString();
		String passwordField = SignUtils.encodePassword(password);
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "auth.login");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("user", username);
		params.addBodyParameter("password", passwordField);
		List<String> paramList = new ArrayList<String>();
		paramList.add("auth.login");
		paramList.add("chinamoocs");
		paramList.add(username);
		// The signed list holds the encoded password, the same value that is sent in the body.
		paramList.add(passwordField);
		paramList.add("YOUR_SIGN_SECRET");
		String sig = "";
		try {
			sig = SignUtils.sign(paramList);
		} catch (Exception e) {
		}
		params.addBodyParameter("sign", sig.toLowerCase());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						app.showProgressDialogWithMessage(
								UnifyLucherActivity.this, "正在认证，请稍候...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CookieHelper.saveCookie(responseInfo);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String code = json.optString("code");
							String message = json.optString("message",
									"服务器或网络出现错误，请稍候再试~");
							if ("000000".equals(code)) {
								JSONObject result = json.getJSONObject("result");
								String data = result.optString("data");
								String from = result.optString("from");
								String key = result.optString("key");
								// authenticate is called from inside this callback, so the chain
								// moves on only after the school's server has answered.
								authenticate(username, password, schoolName,
										url, data, from, key);
							} else {
								Toast.makeText(UnifyLucherActivity.this,
										message, Toast.LENGTH_SHORT).show();
								app.dismissProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(UnifyLucherActivity.this,
									"认证解析出错...", Toast.LENGTH_SHORT).show();
							app.dismissProgressDialog();
						}
						app.dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(UnifyLucherActivity.this,
								"获取认证信息失败...", Toast.LENGTH_SHORT).show();
						app.dismissProgressDialog();
					}
				});
	}

	/**
	 * Exchanges the data, from and key returned by login for a user record, posting sys.auth to
	 * the base URL. On code "000000" it saves the user's id, alias name, avatar URL and the
	 * inSchool and spoc values, together with the account, password, schoolName and url. courseTag
	 * then picks the next screen.
	 */
	private void authenticate(final String username, final String password,
			final String schoolName, final String url, String data,
			String from, String key) {
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "sys.auth");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("from", from);
		params.addBodyParameter("data", data);
		params.addBodyParameter("key", key);
		List<String> paramList = new ArrayList<String>();
		paramList.add("sys.auth");
		paramList.add("chinamoocs");
		paramList.add(from);
		paramList.add(data);
		paramList.add(key);
		paramList.add("YOUR_SIGN_SECRET");
		String sig = "";
		try {
			sig = SignUtils.sign(paramList);
		} catch (Exception e) {
		}
		params.addBodyParameter("sign", sig.toLowerCase());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						app.showProgressDialogWithMessage(
								UnifyLucherActivity.this, "正在登录，请稍候...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CookieHelper.saveCookie(responseInfo);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String code = json.optString("code");
							String message = json.optString("message",
									"服务器或网络出现错误，请稍候再试~");
							if ("000000".equals(code)) {
								// optJSONObject returns null when "result" or "user" is absent, so
								// this path needs both present.
								JSONObject user = json.optJSONObject("result")
										.optJSONObject("user");
								long userId = user.optLong("userId");
								String aliasName = user.optString("aliasName");
								String logoUrl = user.optString("avatarUrl");
								Long inSchool = Long.valueOf(user.optLong("inSchool"));
								// spoc is read as a long and narrowed to an int before saving.
								int isSpoc = (int) user.optLong("spoc");
								UserPrefs.saveLoginInfo(preferences, 1, username,
										password, userId, aliasName,
										logoUrl, inSchool.longValue(), "0",
										schoolName, url, isSpoc, "");
								
								// With courseTag "1" this screen finishes back to its caller with
								// result code 27 and an empty intent. Any other value replaces
								// this screen with HomeActivity.
								if(courseTag.equals("1")){
									Intent intent = new Intent();
									setResult(27, intent);
									finish();
									overridePendingTransition(R.anim.my_course_activity_in,
											R.anim.laucher_activity_left);
								}else{
									Intent intent = new Intent(
											UnifyLucherActivity.this, HomeActivity.class);
									// finish and startActivity both take effect after this
									// callback returns, so HomeActivity still starts even though
									// finish comes first.
									finish();
									startActivity(intent);
									overridePendingTransition(R.anim.my_course_activity_in,
											R.anim.laucher_activity_left);
								}
							} else {
								Toast.makeText(UnifyLucherActivity.this, "登录失败...",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(UnifyLucherActivity.this,
									"登录解析出错...", Toast.LENGTH_SHORT).show();
							app.dismissProgressDialog();
						}
						app.dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(UnifyLucherActivity.this,
								"获取登录信息失败...", Toast.LENGTH_SHORT).show();
						app.dismissProgressDialog();					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does what the back button does, opening NewLaucherActivity with courseTag
		// and finishing. The event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, NewLaucherActivity.class);
			intent.putExtra("coursedetails", courseTag);
			startActivity(intent);
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
