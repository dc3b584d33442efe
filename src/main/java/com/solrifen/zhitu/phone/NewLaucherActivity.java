/*
 * Drives a login screen that either shows a username and password form or, once the window is
 * attached, logs in again with the credentials already stored in preferences. The stored login
 * type picks the request: 0 posts a normal login, 1 runs a two-step unified authentication in
 * which authLogin's result feeds sysAuthLogin, and 2 posts an org-id login. Each request signs its
 * body values, sends the saved cookie and stores the returned one; on code "000000" the final
 * request writes the user through UserPrefs and then opens HomeActivity or returns result 27. A
 * server failure code for a stored login clears the saved user, sets savedLoginNo to "-1" and
 * posts message 1 on mHandler to reveal the form.
 */
package com.solrifen.zhitu.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.ui.FindCourseActivity;
import com.solrifen.zhitu.phone.ui.HomeActivity;
import com.solrifen.zhitu.phone.ui.NoLucherActivity;
import com.solrifen.zhitu.phone.ui.UnifyLucherActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkUtils;
import unnamed.CookieHelper;
import unnamed.AppLog;
import unnamed.SignUtils;
import unnamed.StringUtil;
import unnamed.ApiUrls;
import unnamed.UserPrefs;

/**
 * 登录界面
 *
 */
@Deprecated
@SuppressLint("HandlerLeak")
public class NewLaucherActivity extends Activity implements View.OnClickListener{

	/**
	 * Tag for AppLog output; it differs from the class name, so filter logs by this string.
	 */
	private final String TAG = "LaucherActivity"; 

	//app 应用
	private ZhituApplication application;
	//持久化配置项
	private SharedPreferences preferences;
	//已保存的登录标识，"-1" 表示未登录
	public String savedLoginNo;
	//用户ID
	private long userId;
	//用户名Edit
	private EditText emailEdit;
	//密码Edit
	private EditText passwordEdit;
	//清空密码按钮
	public Button deletePasswordButton;
	//登录按钮
	private Button stuLoginButton;
	//登录整体部分联动
	private RelativeLayout loginLayout;
	private LinearLayout stuLoginLayout;
	//统一身份认证
	public RelativeLayout unifyLayout;
	//登录方式
	private int loginType = 0;
	//课程Tag
	private String courseTag= "0";
	//注册链接Text
	public TextView registerLinkText;
	//跳转到找课程
	public TextView findCourseText;
	public TextView unifyText;
	public TextView noLoginText;
	//是否显示密码CheckBox
	private CheckBox showPasswordCheckBox;
	//图片释放
	public Bitmap recycledBitmap;
	/**
	 * Main-thread handler with two message codes: 1 makes loginLayout visible and is posted with a
	 * 100 ms delay whenever the form has to be shown; 2 finishes this activity and opens
	 * HomeActivity with the slide transition. Any other code is ignored.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loginLayout.setVisibility(android.view.View.VISIBLE);
				break;
			case 2:
				Intent intent = new Intent(NewLaucherActivity.this, HomeActivity.class);
				// overridePendingTransition has to come right after startActivity for the custom
				// enter and exit animations to apply.
				finish();
				startActivity(intent);
				overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
				break;
			default:
				break;
			}

		}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laucher);

		Log.e("999999999999999", "99999999999999999");
		// userId and savedLoginNo read here are read again in onAttachedToWindow, which is where
		// the decision between showing the form and logging in again is made.
		application = (ZhituApplication)getApplication();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		userId = UserPrefs.getUserId(preferences);
		savedLoginNo = UserPrefs.getLoginFlag(preferences);

		//获取屏幕分辨率
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen size in pixels is kept on the shared application object so other screens can read
		// it.
		application.screenWidth = metrics.widthPixels;
		application.screenHeight = metrics.heightPixels;
		AppLog.d(TAG, "LaucherActivity oncreate ------ 屏幕宽：" + application.screenWidth + ", 屏幕高：" + application.screenHeight);

		// Views must be bound here, before onAttachedToWindow, because that method writes to
		// emailEdit and the login callbacks touch loginLayout.
		initViews();
		initStatistics();

	}

	/**
	 * 初始化View
	 */
	private void initViews(){

		//注册链接
		registerLinkText = (TextView)findViewById(R.id.webtext);
		registerLinkText.setOnClickListener(this);
		//找课程
		findCourseText = (TextView)findViewById(R.id.textViewgyg);
		findCourseText.setOnClickListener(this);
		unifyText = (TextView)findViewById(R.id.textViewty);
		noLoginText = (TextView)findViewById(R.id.textViewxh);
		noLoginText.setOnClickListener(this);
		unifyLayout = (RelativeLayout)findViewById(R.id.relatvie_ty);
		unifyLayout.setOnClickListener(this);
		//是否显示密码
		showPasswordCheckBox = (CheckBox)findViewById(R.id.displaypw);
		// Swapping between the visible and hidden password variations shows or masks the typed
		// characters without changing the text itself.
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		//登录联动
		loginLayout = (RelativeLayout)findViewById(R.id.login_layout);
		stuLoginLayout = (LinearLayout)findViewById(R.id.stu_login_layout);
		//登录按钮
		stuLoginButton = (Button)findViewById(R.id.stu_login_btn);
		stuLoginButton.setOnClickListener(this);
		emailEdit = (EditText)findViewById(R.id.emial_edit);
		passwordEdit = (EditText)findViewById(R.id.email_password_edit);
		// The watcher shows or hides the show-password box and the delete button as the field
		// becomes non-empty or empty.
		passwordEdit.addTextChangedListener(new PasswordTextWatcher());

		//删除密码按钮
		deletePasswordButton = (Button)findViewById(R.id.delepw);
		deletePasswordButton.setOnClickListener(this);

	}

	@Override
	public void onAttachedToWindow() {
		// Preferences are read again on each attach, so a login saved by another screen is picked
		// up here. Login type 0 is normal login, 1 is unified authentication and 2 is org-id
		// login; savedLoginNo "-1" means nobody is logged in.
		super.onAttachedToWindow();
		//校验登录状态
		savedLoginNo = UserPrefs.getLoginFlag(preferences);
		userId = UserPrefs.getUserId(preferences);
		loginType = UserPrefs.getLoginType(preferences);
		//校验未登录状态
		if (savedLoginNo.equals("-1")) {
			// The form is revealed only after a 100 ms delay through mHandler rather than
			// directly.
			mHandler.sendEmptyMessageDelayed(1, 100);
			//显示登录界面用户名
			if(loginType == 0){
				emailEdit.setText(UserPrefs.getLoginNo(preferences));
			}else{
				emailEdit.setText("");
			}
		}else{//已登录的情况下
			String loginNo = UserPrefs.getLoginNo(preferences);
			String password = UserPrefs.getPassword(preferences);
			String schoolCode=UserPrefs.getSchoolCode(preferences);
			String loginUrl=UserPrefs.getLoginUrl(preferences);
			String orgId=UserPrefs.getOrgId(preferences);
			//判断网络的可用性
			if (NetworkUtils.isNetworkAvailable(this)) {
				if (loginType == 0) {//登录方式0为normal
					// The stored password is the raw one; each login method encodes it again
					// before sending.
					loginRemote(loginNo, password);
				}else if(loginType == 1){//统一身份认证
					authLogin(loginUrl, loginNo, password, schoolCode);
				}else{//无码登录
					loginByOrgId(loginNo, password, schoolCode, orgId);
				}
				AppLog.d(TAG, "程序启动帮用户登录 loginNo:" + loginNo);
			}else {//无网络时直接进入首页
				Intent intent = new Intent(this, HomeActivity.class);
				finish();
				startActivity(intent);
				overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A "coursedetails" extra from the course details screen sets courseTag; "1" makes a
		// successful normal or org-id login return result 27 to the caller instead of opening
		// HomeActivity, and the value is also forwarded to the unified and org-id login screens.
		if(getIntent().getStringExtra("coursedetails")!=null){
			//获取课程详情页面推过来的tag
			courseTag=getIntent().getStringExtra("coursedetails");
		}
		// StatService.onResume and onPause are called as a pair so the statistics service can
		// track time spent on this screen.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}	

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id; each id here matches a listener set in initViews.
		switch (v.getId()) {
		case R.id.webtext://注册
			Intent intent = new Intent();
			// ACTION_VIEW with a web address hands the registration page to whatever app can
			// display it; this screen stays open.
			intent.setAction("android.intent.action.VIEW");    
			Uri content_url = Uri.parse("http://www.cnmooc.org/home/register.mooc");   
			intent.setData(content_url);  
			startActivity(intent);
			break;
		case R.id.stu_login_btn:
			//学生登录 
			doLogin();
			break;
		case R.id.textViewgyg:
			// Finding courses needs the network; without it a non-cancelable dialog is shown whose
			// only button just closes it.
			if(NetworkUtils.isNetworkAvailable(NewLaucherActivity.this)){
				//找课程
				Intent registtext = new Intent();
				registtext.setClass(NewLaucherActivity.this, FindCourseActivity.class);
				startActivity(registtext);
				finish();
			}else{
				new AlertDialog.Builder(NewLaucherActivity.this).setTitle("对不起")
				.setMessage("网络不可用，请检查网络连接!").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setCancelable(false).show();
			}

			break;
		case R.id.delepw:
			// Clearing the text fires PasswordTextWatcher, which then hides the delete button and
			// the show-password box.
			passwordEdit.setText("");  // 删除密码
			break;
		case R.id.relatvie_ty:
			// 统一身份认证
			Intent unifyIntent = new Intent();
			// Both alternative login screens receive courseTag and this screen finishes, so back
			// navigation does not return here.
			unifyIntent.setClass(NewLaucherActivity.this,UnifyLucherActivity.class);
			unifyIntent.putExtra("courseTag", courseTag);
			startActivity(unifyIntent);
			finish();
			break;
		case R.id.textViewxh:
			//无码登录
			Intent noLoginIntent = new Intent();
			noLoginIntent.setClass(NewLaucherActivity.this, NoLucherActivity.class);
			noLoginIntent.putExtra("courseTag", courseTag);
			startActivity(noLoginIntent);
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * Validates the form and logs in. With input "a@b" and "x" online, loginRemote is called;
	 * offline, the same pair succeeds only if it equals the stored username and password exactly,
	 * otherwise a network dialog is shown. An empty username is rejected before the password is
	 * checked.
	 */
	private void doLogin(){
		String loginNo = emailEdit.getText().toString();
		//判断用户输入是否为空
		if (StringUtil.isEmpty(loginNo)) {
			Toast.makeText(NewLaucherActivity.this, "请输入邮箱地址！", Toast.LENGTH_SHORT).show();
		}else {
			String password = passwordEdit.getText().toString();
			if (StringUtil.isEmpty(password)) {
				Toast.makeText(NewLaucherActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
			}else {
				//判断网络的可用性
				if (NetworkUtils.isNetworkAvailable(this)) {
					loginRemote(loginNo, password);
				}else { 
					//获取已保存的用户名和密码进行比较
					String defaultUser = UserPrefs.getLoginNo(preferences);
					String defaultPwd = UserPrefs.getPassword(preferences);
					if (loginNo.equals(defaultUser) && password.equals(defaultPwd)) {
						// Offline login resets the stored login record and cache through UserPrefs
						// before opening HomeActivity, without any server check.
						UserPrefs.resetLoginRecord(preferences);
						UserPrefs.resetLoginCache(preferences);
						Long userId = UserPrefs.getUserId(preferences);
						Intent intent = new Intent(NewLaucherActivity.this, HomeActivity.class);
						finish();
						startActivity(intent);
						overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
					} else {
						new AlertDialog.Builder(this).setTitle("对不起")
						.setMessage("网络不可用，请检查网络连接!").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setCancelable(false).show();
					}
				}
			}

		}
	}

	/**
	 * APP登录
	 * @param loginNo
	 * @param password
	 */
	private void loginRemote(final String loginNo, final String password) {

		// Normal login. The request goes to ApiUrls.baseUrl with cmd sys.login, and on success the
		// user is saved with login type 0.
		RequestParams params = new RequestParams();
		final String encodedPassword = SignUtils.encodePassword(password);
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "sys.login");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("user", loginNo);
		params.addBodyParameter("password", encodedPassword);
		// The signature list repeats the body values in the same order as they were added (cmd,
		// client, user, encoded password), followed by the signing key, so the signature covers
		// the values actually sent.
		List<String> valuesList = new ArrayList<String>();
		valuesList.add("sys.login");
		valuesList.add("chinamoocs");
		valuesList.add(loginNo);
		valuesList.add(encodedPassword);
		valuesList.add("YOUR_SIGN_KEY");
		String sign = "";
		// Any exception from signing is caught and ignored, and the request is still sent with the
		// sign value it started with.
		try {
			sign = SignUtils.sign(valuesList);
		} catch (Exception e2) {

		}
		// The signature is sent in lower case.
		params.addBodyParameter("sign", sign.toLowerCase()); /*登录签名*/
		final HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				AppLog.i(TAG, "登录 请求  url: " + ApiUrls.baseUrl + "pad.login.do");
				// The progress dialog lives on the application object and is dismissed in both
				// onSuccess and onFailure.
				application.showProgressDialogWithMessage(NewLaucherActivity.this, "正在登录...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AppLog.d(TAG, "登录 返回： " + responseInfo.result);
				JSONObject userObject = null;
				JSONObject user = null;
				String code = "";
				String mess = "服务器或网络出现错误，请稍后再试~";
				try {
					userObject = new JSONObject(responseInfo.result);
					code = userObject.optString("code");
					mess = userObject.optString("message", "服务器或网络出现错误，请稍后再试~");
					// "000000" is the only code treated as success; for any other code the server
					// message, or the default text, is shown later.
					if("000000".equals(code)){
						user = userObject.optJSONObject("result").optJSONObject("user");
						long userId = user.optLong("userId");
						String aliasName = user.optString("aliasName");
						String avatar = user.optString("avatarUrl");
						Long inSchool = user.optLong("inSchool");
						int spoc = (int) user.optLong("spoc");
						// Saved with login type 0 and the raw password, so onAttachedToWindow can
						// later repeat this same call; the school code, login URL and org id are
						// left empty for this type.
						UserPrefs.saveLoginInfo(preferences,0,loginNo, password, userId, aliasName, avatar, inSchool,"0","", "",spoc,"");					
					}else {
						AppLog.d(TAG, "登录失败 user:  ");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The response cookie is stored whatever the result code, even when the body
				// failed to parse.
				CookieHelper.saveCookie(responseInfo);
				application.dismissProgressDialog();
				if (!"000000".equals(code)) {
					Toast.makeText(NewLaucherActivity.this, mess, Toast.LENGTH_SHORT).show();
					// For a login typed into the form savedLoginNo is already "-1", so only the
					// toast appears; for an automatic login from a stored session, the stored user
					// is removed and the form is revealed.
					if (!savedLoginNo.equals("-1")) {
						// 登录失败情况下，移除掉已登录的用户信息
						UserPrefs.clearLoginUser(preferences);
						savedLoginNo = "-1";
						mHandler.sendEmptyMessageDelayed(1, 100);
					}
				}else {
					// courseTag "1" means the caller expects result 27, so this screen just
					// finishes instead of opening HomeActivity.
					if(courseTag.equals("1")){
						Intent intent = new Intent();
						NewLaucherActivity.this.setResult(27, intent);
						finish();
						overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
					}else{
						Intent intent = new Intent(NewLaucherActivity.this, HomeActivity.class);
						finish();
						startActivity(intent);

						overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);	

					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure only dismisses the dialog and shows a toast; the stored
				// login is kept.
				application.dismissProgressDialog();
				Toast.makeText(NewLaucherActivity.this, R.string.on_failure_warn, Toast.LENGTH_SHORT).show();

			}
		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the bitmap if one is set and not yet recycled, then asks for a garbage
		// collection.
		finish();
		if(recycledBitmap != null && !recycledBitmap.isRecycled()){
			recycledBitmap.recycle();
			System.gc();
		}
	}

	// 初始化统计
	private void initStatistics() {
		// Sets the statistics app key and turns debug output off; this runs from onCreate, before
		// the first StatService.onResume.
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
		StatService.setDebugOn(false);
	}
	/**
	 * Public with a View parameter so it can be bound from a layout click attribute. Unlike the
	 * find-course text it neither checks the network nor finishes this screen.
	 */
	public void opencoures(View view){
		Intent intent = new Intent();
		intent.setClass(NewLaucherActivity.this, FindCourseActivity.class);
		startActivity(intent);
	}

	/**
	 * Counts back presses within the current exit window; it is reset to 0 by a timer.
	 */
	public int keyBackCount = 0;	//统计返回键点击的次数
	/**
	 * 捕获返回按钮点击事件,做处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isIntercept = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {		    //拦截返回按钮
			switch (keyBackCount++) {
			case 0:
				isIntercept = true;		//true: 不会跑到底层
				Toast.makeText(NewLaucherActivity.this, "再按一次退出~~~", Toast.LENGTH_SHORT).show();
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						keyBackCount = 0;
					}
				}, 2222);
				break;
			case 1:
				isIntercept = true;
				finish();
				// Killing the process ends the app entirely, not just this activity.
				Process.killProcess(Process.myPid());
				break;
			default:
				isIntercept = true;
				break;
			}
		} else {
			// Keys other than back go to the default handling and its return value is passed on.
			isIntercept = super.onKeyDown(keyCode, event);		//false: 会跑到底层
		}

		return isIntercept;
	}
	/**
	 * 统一认证登录
	 * @param loginUrl
	 * @param loginNo
	 * @param password
	 * @param schoolCode
	 */
	private void authLogin(String loginUrl,final String loginNo,final String password,String schoolCode) {
		final String encodedPassword = SignUtils.encodePassword(password);
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "auth.login");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("user", loginNo);
		params.addBodyParameter("password", encodedPassword);
		List<String> valuesList = new ArrayList<String>();
		valuesList.add("auth.login");
		valuesList.add("chinamoocs");
		valuesList.add(loginNo);
		valuesList.add(encodedPassword);
		valuesList.add("YOUR_SIGN_KEY");
		String sign = "";
		try {
			sign = SignUtils.sign(valuesList);
		} catch (Exception e2) {

		}
		params.addBodyParameter("sign", sign.toLowerCase()); /*登录签名*/
		final HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, loginUrl, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				application.showProgressDialogWithMessage(NewLaucherActivity.this, "正在认证，请稍后...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CookieHelper.saveCookie(responseInfo);
				try {
					JSONObject resultObject = new JSONObject(responseInfo.result);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message", "服务器或网络出现错误，请稍后再试~");
					if (code.equals("000000")) {
						// getJSONObject throws if "result" is missing; that JSONException is
						// caught below and shown as a parsing error toast.
						JSONObject result = resultObject.getJSONObject("result");
						final String data = result.optString("data");
						final String from = result.optString("from");
						final String key = result.optString("key");
						sysAuthLogin(loginNo, password, schoolCode,loginUrl,data,from,key);
					}else{
						Toast.makeText(NewLaucherActivity.this, message, Toast.LENGTH_SHORT).show();
						application.dismissProgressDialog();
						// 登录失败情况下，移除掉已登录的用户信息
						UserPrefs.clearLoginUser(preferences);
						savedLoginNo = "-1";
						mHandler.sendEmptyMessageDelayed(1, 100);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					application.dismissProgressDialog();
					Toast.makeText(NewLaucherActivity.this, "认证解析出错...", Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed once both branches have run, so it never stays up after
				// this callback.
				application.dismissProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				application.dismissProgressDialog();
				Toast.makeText(NewLaucherActivity.this, "获取认证信息失败...", Toast.LENGTH_SHORT).show();
			}
		});

	}
	/**
	 * 获取统一登录信息
	 * @param loginNo
	 * @param password
	 * @param schoolCode
	 * @param loginUrl
	 * @param data
	 * @param from
	 * @param key
	 */
	private void sysAuthLogin(final String loginNo, final String password,final String schoolCode,final String loginUrl,String data,String from,String key) {
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "sys.auth");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("from", from);
		params.addBodyParameter("data", data);
		params.addBodyParameter("key", key);
		List<String> valuesList = new ArrayList<String>();
		valuesList.add("sys.auth");
		valuesList.add("chinamoocs");
		valuesList.add(from);
		valuesList.add(data);
		valuesList.add(key);
		valuesList.add("YOUR_SIGN_KEY");
		String sign = "";
		try {
			sign = SignUtils.sign(valuesList);
		} catch (Exception e2) {

		}
		params.addBodyParameter("sign", sign.toLowerCase()); /*登录签名*/
		final HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				application.showProgressDialogWithMessage(NewLaucherActivity.this, "正在登录，请稍后...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CookieHelper.saveCookie(responseInfo);
				JSONObject userObject = null;
				JSONObject user = null;
				String code = "";
				String mess = "服务器或网络出现错误，请稍后再试~";
				try {
					userObject = new JSONObject(responseInfo.result);
					code = userObject.optString("code");
					mess = userObject.optString("message", "服务器或网络出现错误，请稍后再试~");
					if("000000".equals(code)){
						user = userObject.optJSONObject("result").optJSONObject("user");
						long userId = user.optLong("userId");
						String aliasName = user.optString("aliasName");
						String avatar = user.optString("avatarUrl");
						Long inSchool = user.optLong("inSchool");
						int spoc = (int) user.optLong("spoc");
						// Saved with login type 1 together with schoolCode and loginUrl, which
						// onAttachedToWindow reads back to repeat authLogin on the next start.
						UserPrefs.saveLoginInfo(preferences,1,loginNo, password, userId, aliasName, avatar, inSchool,"0",schoolCode,loginUrl, spoc,"");

					}else {
						// After this toast the code check below shows a second toast with the
						// server message.
						Toast.makeText(NewLaucherActivity.this, "登录失败...", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NewLaucherActivity.this, "登录解析出错...", Toast.LENGTH_SHORT).show();
					application.dismissProgressDialog();
				}

				application.dismissProgressDialog();
				if (!"000000".equals(code)) {
					Toast.makeText(NewLaucherActivity.this, mess, Toast.LENGTH_SHORT).show();
					if (!savedLoginNo.equals("-1")) {
						// 登录失败情况下，移除掉已登录的用户信息
						UserPrefs.clearLoginUser(preferences);
						savedLoginNo = "-1";
						mHandler.sendEmptyMessageDelayed(1, 100);
					}
				}else {
					// On success this step always opens HomeActivity; courseTag is not consulted
					// here.
					Intent intent = new Intent(NewLaucherActivity.this, HomeActivity.class);
					finish();
					startActivity(intent);
					overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);	
				}
			}


			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(NewLaucherActivity.this, "获取登录信息失败...", Toast.LENGTH_SHORT).show();
				application.dismissProgressDialog();
			}
		});	
	}
	/**
	 * 无码登录
	 * @param loginNo
	 * @param password
	 * @param schoolCode
	 * @param orgId
	 */
	private void loginByOrgId(final String loginNo, final String password,final String schoolCode,final String orgId) {
		final String encodedPassword = SignUtils.encodePassword(password);
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "sys.login.no");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("orgid", orgId);
		params.addBodyParameter("user", loginNo);
		params.addBodyParameter("password", encodedPassword);
		List<String> valuesList = new ArrayList<String>();
		valuesList.add("sys.login.no");
		valuesList.add("chinamoocs");
		valuesList.add(orgId);
		valuesList.add(loginNo);
		valuesList.add(encodedPassword);
		valuesList.add("YOUR_SIGN_KEY");
		String sign = "";
		try {
			sign = SignUtils.sign(valuesList);
		} catch (Exception e2) {

		}
		params.addBodyParameter("sign", sign.toLowerCase()); /*登录签名*/
		final HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				application.showProgressDialogWithMessage(NewLaucherActivity.this, "正在认证，请稍候...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CookieHelper.saveCookie(responseInfo);
				try {
					JSONObject resultObject = new JSONObject(responseInfo.result);
					String code = resultObject.optString("code");
					String message = resultObject.optString("message", "服务器或网络出现错误，请稍候再试~");
					if (code.equals("000000")) {
						JSONObject user = resultObject.optJSONObject("result").optJSONObject("user");
						long userId = user.optLong("userId");
						String aliasName = user.optString("aliasName");
						String avatar = user.optString("avatarUrl");
						Long inSchool = user.optLong("inSchool");
						int spoc = (int) user.optLong("spoc");
						// Saved with login type 2, schoolCode and orgId, so onAttachedToWindow can
						// repeat this call on the next start.
						UserPrefs.saveLoginInfo(preferences,2,loginNo, password, userId, aliasName, avatar, inSchool,"0",schoolCode,"", spoc,orgId);
						// As in loginRemote, courseTag "1" returns result 27 to the caller;
						// otherwise HomeActivity is opened.
						if(courseTag.equals("1")){
							Intent intent = new Intent();
							NewLaucherActivity.this.setResult(27, intent);
							finish();
							overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
						}else{
							Intent intents = new Intent(NewLaucherActivity.this, HomeActivity.class);
							finish();
							startActivity(intents);
							overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);	

						}
					}else{
						Toast.makeText(NewLaucherActivity.this, message, Toast.LENGTH_SHORT).show();
						// 登录失败情况下，移除掉已登录的用户信息
						UserPrefs.clearLoginUser(preferences);
						savedLoginNo = "-1";
						mHandler.sendEmptyMessageDelayed(1, 100);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NewLaucherActivity.this, "登录解析出错...", Toast.LENGTH_SHORT).show();
					application.dismissProgressDialog();
				}
				application.dismissProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(NewLaucherActivity.this, "获取认证信息失败...", Toast.LENGTH_SHORT).show();
				application.dismissProgressDialog();
			}
		});
	}


	/**
	 * Only onTextChanged acts: the show-password box and the delete button are visible while the
	 * password field holds any text and removed from the layout (GONE) when it is empty, for
	 * example after the delete button clears it.
	 */
	class PasswordTextWatcher implements TextWatcher {
		private CharSequence previousText;

		private final int maxLength = 10;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			previousText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The length is that of the whole field after the change, so one remaining character
			// keeps both controls visible.
			if (s.length() > 0) {
				showPasswordCheckBox.setVisibility(android.view.View.VISIBLE);
				deletePasswordButton.setVisibility(android.view.View.VISIBLE);
			} else {
				showPasswordCheckBox.setVisibility(android.view.View.GONE);
				deletePasswordButton.setVisibility(android.view.View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
