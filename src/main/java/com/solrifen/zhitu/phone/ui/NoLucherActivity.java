/*
 * An activity that logs a user in with an account and password against an organization chosen from
 * a list. On creation it reads courseTag from the launching intent and requests the organization
 * list, which is parsed into the application-wide schoolList. Tapping the school field opens
 * NoSchoolActivity, whose result fills schoolId and schoolName. When the stored login type is 2,
 * the saved values prefill the form. A successful login saves the user data, then either returns
 * result 27 to the caller (courseTag "1") or starts HomeActivity; back navigation always reopens
 * NewLaucherActivity with courseTag.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.CookieHelper;
import unnamed.CourseJsonParser;
import unnamed.SignUtils;
import unnamed.UserPrefs;

/**
 * Handles its own clicks through onClick, switching on the view id. Both network calls are
 * asynchronous, and their callbacks update the UI of this activity.
 */
@Deprecated
public class NoLucherActivity extends Activity implements View.OnClickListener {

	private Button backButton;
	private TextView schoolView;
	private EditText accountEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private RelativeLayout schoolLayout;
	private Button schoolButton;
	private ZhituApplication application;
	private SharedPreferences prefs;
	/**
	 * Stays null until a school is picked or restored from preferences with login type 2; it is
	 * sent as "orgid" and is also part of the signed values.
	 */
	private String schoolId;
	private String schoolName = "";
	/**
	 * Login type 2 is the type this screen writes on success, so a later visit finds it and
	 * prefills the form.
	 */
	private int loginType = 0;
	private String account = "";
	/**
	 * When this is "1", a successful login returns result 27 instead of opening HomeActivity; it
	 * is also passed back as "coursedetails" on back navigation.
	 */
	private String courseTag = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unifylucher);
		application = (ZhituApplication) getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Bundle bundle = getIntent().getExtras();
		// Precondition: the launching intent must carry extras, because getExtras is dereferenced
		// here without a check.
		courseTag = bundle.getString("courseTag");
		initViews();
		// The list is fetched right away so it is usually ready by the time the user taps the
		// school field.
		loadSchools();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		schoolView = (TextView) findViewById(R.id.textView2);
		schoolView.setOnClickListener(this);
		accountEdit = (EditText) findViewById(R.id.editText2);
		passwordEdit = (EditText) findViewById(R.id.editText3);
		loginButton = (Button) findViewById(R.id.stu_login_btn);
		loginButton.setText("学号登录");
		loginButton.setOnClickListener(this);
		schoolLayout = (RelativeLayout) findViewById(R.id.schoollayout);
		schoolButton = (Button) findViewById(R.id.button1);
		schoolButton.setOnClickListener(this);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs after onCreate, so initViews has already bound the views written below.
		loginType = UserPrefs.getLoginType(prefs);
		if (loginType == 2) {
			schoolId = UserPrefs.getOrgId(prefs);
			account = UserPrefs.getLoginNo(prefs);
			schoolName = UserPrefs.getSchoolCode(prefs);
			schoolView.setText(schoolName);
			accountEdit.setText(account);
			passwordEdit.setText(UserPrefs.getPassword(prefs));
			// The school is already known from the saved login, so the row for choosing one is
			// hidden.
			schoolLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
			intent.setClass(this, NewLaucherActivity.class);
			intent.putExtra("coursedetails", courseTag);
			startActivity(intent);
			this.finish();
			break;
		case R.id.stu_login_btn:
			// Only an exactly empty field blocks the login; a field holding just spaces passes
			// through to login().
			if ("".equals(accountEdit.getText().toString())
					|| "".equals(passwordEdit.getText().toString())) {
				Toast.makeText(this, "请输入帐号或密码", Toast.LENGTH_SHORT).show();
			} else {
				login();
			}
			break;
		case R.id.textView2:
			// The picker reads application.schoolList directly, so it opens only when that list
			// has entries; otherwise the list is fetched again and the user must tap once more.
			if (application.schoolList != null
					&& application.schoolList.size() != 0) {
				Intent schoolIntent = new Intent();
				schoolIntent.setClass(this, NoSchoolActivity.class);
				// Request code 98, although onActivityResult matches the result code 98 that
				// NoSchoolActivity sets.
				startActivityForResult(schoolIntent, 98);
			} else {
				Toast.makeText(this, "正在获取单位...", Toast.LENGTH_SHORT).show();
				loadSchools();
			}
			break;
		case R.id.button1:
			if (application.schoolList != null
					&& application.schoolList.size() != 0) {
				Intent schoolIntent = new Intent();
				schoolIntent.setClass(this, NoSchoolActivity.class);
				startActivityForResult(schoolIntent, 98);
			} else {
				Toast.makeText(this, "正在获取单位...", Toast.LENGTH_SHORT).show();
				loadSchools();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent (for example after the picker's back button) leaves the current
		// school unchanged.
		if (null != data) {
			switch (resultCode) {
			case 98:
				schoolLayout.setVisibility(View.GONE);
				String name = data.getStringExtra("name");
				String id = data.getStringExtra("id");
				schoolView.setText(name);
				schoolName = name;
				schoolId = id;
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadSchools() {
		// The same values go into the body and, in the same order, into the list that is signed.
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "sys.org");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("index", "1");
		params.addBodyParameter("authuser", "");
		params.addBodyParameter("size", "200");
		params.addBodyParameter("type", "10");
		List<String> list = new ArrayList<String>();
		list.add("sys.org");
		list.add("chinamoocs");
		list.add("1");
		list.add("");
		list.add("200");
		list.add("10");
		// The fixed secret is the last element of the signed list; it is never added to the body.
		list.add("YOUR_SIGN_SECRET");
		String sign = "";
		try {
			// If signing throws, the empty string is sent as "sign".
			sign = SignUtils.sign(list);
		} catch (Exception e) {
		}
		params.addBodyParameter("sign", sign.toLowerCase());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The response cookie is stored so the next request's Cookie header
						// carries it.
						CookieHelper.saveCookie(responseInfo);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String code = json.optString("code");
							String message = json.optString("message",
									"服务器或网络出现错误，请稍候再试~");
							// Only code "000000" counts as success; any other code shows the
							// server message, or the default text when "message" is missing.
							if ("000000".equals(code)) {
								JSONObject resultObject = json
										.getJSONObject("result");

								JSONArray orgs = resultObject.optJSONArray("orgs");

								// Fills the shared application.schoolList, the same list that the
								// picker and the guards in onClick read.
								CourseJsonParser.parseSchools(orgs, application.schoolList);
							} else {
								Toast.makeText(NoLucherActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(NoLucherActivity.this, "单位解析出错...", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(NoLucherActivity.this, "获取单位失败...", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	private void login() {
		final String username = accountEdit.getText().toString();
		final String password = passwordEdit.getText().toString();
		// Only the encoded password is sent and signed, but the raw password is what saveLoginInfo
		// stores below.
		String encodedPassword = SignUtils.encodePassword(password);
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "sys.login.no");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("orgid", schoolId);
		params.addBodyParameter("user", username);
		params.addBodyParameter("password", encodedPassword);
		List<String> list = new ArrayList<String>();
		// The signed order is cmd, client, orgid, user, password, then the secret; it matches the
		// body parameters one for one.
		list.add("sys.login.no");
		list.add("chinamoocs");
		list.add(schoolId);
		list.add(username);
		list.add(encodedPassword);
		list.add("YOUR_SIGN_SECRET");
		String sign = "";
		try {
			sign = SignUtils.sign(list);
		} catch (Exception e) {
		}
		params.addBodyParameter("sign", sign.toLowerCase());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The dialog shown here is dismissed at the end of onSuccess and in
						// onFailure.
						application.showProgressDialogWithMessage(
								NoLucherActivity.this, "正在认证，请稍候...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CookieHelper.saveCookie(responseInfo);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String code = json.optString("code");
							String message = json.optString("message",
									"服务器或网络出现错误，请稍候再试~");
							if ("000000".equals(code)) {
								JSONObject resultObject = json
										.optJSONObject("result");
								JSONObject userJson = resultObject
										.optJSONObject("user");

								long userid = userJson.optLong("userId");
								String aliasName = userJson.optString("aliasName");
								String avatar = userJson.optString("avatarUrl");
								Long inSchool = userJson.optLong("inSchool");
								int spoc = (int)userJson.optLong("spoc");

								// Stores login type 2 with the typed username and password and the
								// parsed user fields, so the next visit's onAttachedToWindow can
								// prefill them.
								UserPrefs.saveLoginInfo(prefs, 2, username, password, userid,
										aliasName, avatar, inSchool, "0",
										schoolName, "", spoc, schoolId);
								// Caller flows that pass courseTag "1" expect result 27 and no new
								// screen; any other tag opens HomeActivity.
								if (courseTag.equals("1")) {
									Intent intent = new Intent();
									NoLucherActivity.this.setResult(27, intent);
									NoLucherActivity.this.finish();
									// The transition is applied right after finish() or
									// startActivity(), as the framework requires.
									overridePendingTransition(
											R.anim.my_course_activity_in,
											R.anim.laucher_activity_left);
								} else {
									Intent intent = new Intent(NoLucherActivity.this,
											HomeActivity.class);
									NoLucherActivity.this.finish();
									startActivity(intent);
									overridePendingTransition(
											R.anim.my_course_activity_in,
											R.anim.laucher_activity_left);
								}
							} else {
								Toast.makeText(NoLucherActivity.this, message, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(NoLucherActivity.this, "登录解析出错...", Toast.LENGTH_SHORT).show();
							application.dismissProgressDialog();
						}
						application.dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(NoLucherActivity.this, "获取认证信息失败...", Toast.LENGTH_SHORT)
								.show();
						application.dismissProgressDialog();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key behaves like the on-screen back button, reopening NewLaucherActivity with
		// courseTag.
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
