/*
 * Runs phone-number sign-up in three steps. A captcha image is fetched on a worker thread and
 * shown through the handler. The phone number and image code are posted to ask for an SMS code,
 * then the phone, password and SMS code are posted to register. Both POSTs go to ApiUrls.baseUrl
 * with the cookie CookieHelper holds, a cmd value and a SignUtils sign over the body values, and
 * every response saves its cookies back. SmsCountDownTimer locks the SMS button for 60 seconds,
 * and PasswordTextWatcher shows or hides the password controls.
 */
package com.solrifen.zhitu.phone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.CookieHelper;
import unnamed.SignUtils;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity implements OnClickListener {
	/**
	 * Application object that registers this activity and owns the shared progress dialog used by
	 * showLoading and hideLoading.
	 */
	private ZhituApplication app;

	/** 头部返回按钮 */
	private Button backBtn;

	private EditText passwordEdit;

	/** 验证码文本框 */
	private EditText captchaEdit;

	private CheckBox showPasswordCheck;

	public Button clearPasswordBtn;

	/* 记录手机号码 */
	private EditText phoneEdit;

	/** 获取短信验证的按钮 */
	private Button sendSmsBtn;;

	private EditText smsCodeEdit;

	/** 注册的按钮 */
	private Button registerBtn;

	/**
	 * Created once in onCreate and started again on each SMS request. Both failure paths reset it
	 * by calling onFinish and then cancel.
	 */
	private SmsCountDownTimer smsTimer;

	/** 验证码展示的图片 */
	private ImageView captchaImage;

	/** 短信倒计时秒数 **/
	private int time = 60;

	/** 验证码图片 */
	private android.graphics.Bitmap captchaBitmap = null;

	/**
	 * 验证码图片加载完成后展示
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 does anything. fetchCaptcha sends it from the worker thread, and this
			// handler runs it on the thread that built the activity, where views may be touched.
			switch (msg.what) {
			case 1:
				captchaImage.setImageBitmap(captchaBitmap);
				hideLoading();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		app = (ZhituApplication) this.getApplication();
		app.addActivity(this);
		// time is 60, so this is 60000 ms with a 1000 ms tick, and the button label counts down
		// from about 59.
		smsTimer = new SmsCountDownTimer(time * 1000, 1000);
		initViews();
		// initViews runs first, so captchaImage, the timer's button and the password controls are
		// bound before any callback can use them.
		refreshCaptcha();
	}

	private void refreshCaptcha() {
		// 获取验证码图片
		showLoading(RegisterActivity.this);
		// The blocking GET must run off the main thread. fetchCaptcha's return value is dropped
		// here; the image reaches the UI through the captchaBitmap field and message 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchCaptcha(ApiUrls.baseUrl + "/verification/code");
			}
		}).start();

	}

	/**
	 * 触发绑定控件操作
	 */
	private void initViews() {
		backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.emial_edit);

		passwordEdit = (EditText) findViewById(R.id.email_password_edit);
		passwordEdit.addTextChangedListener(new PasswordTextWatcher());

		captchaEdit = (EditText) findViewById(R.id.editText1);

		captchaImage = (ImageView) findViewById(R.id.imageView1);
		captchaImage.setOnClickListener(this);

		smsCodeEdit = (EditText) findViewById(R.id.editText2);

		sendSmsBtn = (Button) findViewById(R.id.message_btn);
		sendSmsBtn.setOnClickListener(this);

		registerBtn = (Button) findViewById(R.id.stu_login_btn);
		registerBtn.setOnClickListener(this);

		showPasswordCheck = (CheckBox) findViewById(R.id.displaypw);
		showPasswordCheck
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows the password in plain text, and unchecked masks it again.
						// Only the input type's variation changes.
						if (isChecked) {
							passwordEdit
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							passwordEdit
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});

		clearPasswordBtn = (Button) findViewById(R.id.delepw);
		clearPasswordBtn.setOnClickListener(this);
	}

	/**
	 * 判断手机号是否有效
	 * 
	 * @param mobiles
	 * @return
	 */
	public boolean isPhoneValid(String mobiles) {
		// Accepts exactly 11 digits that start with 13, 15, 17 or 18. "13812345678" matches, while
		// "14812345678" and the 10-digit "1381234567" do not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	/**
	 * 发送手机验证码
	 * 
	 * @param phone
	 * @param imgCode
	 */
	private void sendSmsCode(String phone, String imgCode) {
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "sys.smscode");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("imgcode", imgCode);
		params.addBodyParameter("type", "20");

		// The sign list repeats the body values in body order (cmd, client, phone, imgcode, type)
		// and puts the secret last. Any change to a body value must be made here too.
		List<String> paramList = new ArrayList<String>();
		paramList.add("sys.smscode");
		paramList.add("chinamoocs");
		paramList.add(phone);
		paramList.add(imgCode);
		paramList.add("20");
		paramList.add("YOUR_SIGN_SECRET");

		String signValue = "";
		// If SignUtils.sign throws, the exception is dropped and the request still goes out, with
		// signValue left as it was set above.
		try {
			signValue = SignUtils.sign(paramList);
		} catch (Exception e) {
		}
		params.addBodyParameter("sign", signValue.toLowerCase());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						CookieHelper.saveCookie(responseInfo);
						// A new captcha is fetched once the SMS request is answered (fetched
						// earlier, it could replace the one this request is checked against), so
						// the next request needs the new image code.
						String errorMsg = "服务器或网络出现错误，请稍候再试~";
						// Closes the dialog opened by the SMS click. refreshCaptcha then opens it
						// again until the new image arrives.
						hideLoading();
						refreshCaptcha();
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							String code = obj.optString("code");
							errorMsg = obj.optString("message",
									"服务器或网络出现错误，请稍候再试~");
							// On "000000" nothing more is done, so the countdown keeps running and
							// the button stays locked.
							if ("000000".equals(code)) {
							} else if ("000003".equals(code)) {
								// Code "000003" sends the session-timeout broadcast. The countdown
								// is left running in this branch as well.
								Intent in = new Intent(
										"com.solrifen.zhitu.phone.Session_Time_Out_Action");
								sendBroadcast(in);
							} else {
								Toast.makeText(RegisterActivity.this,
										errorMsg, Toast.LENGTH_SHORT).show();
								if (smsTimer != null) {
									// Calling onFinish directly restores the label and makes the
									// button clickable. cancel then stops the ticks that would
									// overwrite the label.
									smsTimer.onFinish();
									smsTimer.cancel();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(RegisterActivity.this, "获取短信验证失败...",
								Toast.LENGTH_SHORT).show();
						// No hideLoading here. The dialog opened by the click is closed by the
						// message 1 that follows the new captcha fetch.
						refreshCaptcha();
						if (smsTimer != null) {
							smsTimer.onFinish();
							smsTimer.cancel();
						}
					}

					@Override
					public void onStart() {

					}
				});

	}

	/**
	 * 快速注册
	 * 
	 * @param phone
	 * @param password
	 * @param smsCode
	 */
	private void register(String phone, String password, String smsCode) {
		// The password is encoded once, and that encoded form goes into both the body and the sign
		// list, so the two agree.
		final String secretStr = SignUtils.encodePassword(password);

		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "sys.reg");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("vercode", smsCode);
		params.addBodyParameter("password", secretStr);

		// Same order as the body: cmd, client, mobile, vercode, the encoded password, then the
		// secret last.
		List<String> paramList = new ArrayList<String>();
		paramList.add("sys.reg");
		paramList.add("chinamoocs");
		paramList.add(phone);
		paramList.add(smsCode);
		paramList.add(secretStr);
		paramList.add("YOUR_SIGN_SECRET");

		String signValue = "";
		try {
			signValue = SignUtils.sign(paramList);
		} catch (Exception e) {
		}
		params.addBodyParameter("sign", signValue.toLowerCase());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						CookieHelper.saveCookie(responseInfo);
						String errorMsg = "服务器或网络出现错误，请稍候再试~";
						hideLoading();
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							String code = obj.optString("code");
							errorMsg = obj.optString("message",
									"服务器或网络出现错误，请稍候再试~");
							if ("000000".equals(code)) {
								Toast.makeText(RegisterActivity.this, "注册成功...",
										Toast.LENGTH_SHORT).show();
								// Only a "000000" reply closes the screen. Every other reply
								// leaves the form filled in so it can be sent again.
								finish();
							} else if ("000003".equals(code)) {
								Intent in = new Intent(
										"com.solrifen.zhitu.phone.Session_Time_Out_Action");
								sendBroadcast(in);
							} else {
								Toast.makeText(RegisterActivity.this,
										errorMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failure only shows a toast. The captcha and the SMS timer are
						// left as they are.
						Toast.makeText(RegisterActivity.this, "注册失败...",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the image fetches a new captcha, the same way refreshCaptcha does.
		case R.id.imageView1:
			showLoading(RegisterActivity.this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					fetchCaptcha(ApiUrls.baseUrl + "/verification/code");
				}
			}).start();
			break;
		case R.id.delepw:
			passwordEdit.setText("");
			break;
		// The checks run in this order: phone present, phone pattern, password present, SMS code
		// present. The first one that fails shows its toast and stops the request. The password
		// length is not checked.
		case R.id.stu_login_btn:
			if (!phoneEdit.getText().toString().equals("")) {
				if (isPhoneValid(phoneEdit.getText().toString())) {
					if (!passwordEdit.getText().toString().equals("")) {
						if (!smsCodeEdit.getText().toString().equals("")) {
							register(phoneEdit.getText().toString(),
									passwordEdit.getText().toString(),
									smsCodeEdit.getText().toString());
						} else {
							Toast.makeText(RegisterActivity.this, "请填写短信验证码",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "手机格式不正确", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.back:
			finish();
			break;
		// Needs the image code, a phone number and a valid phone pattern, in that order. The
		// button is locked and the countdown started before the server answers.
		case R.id.message_btn:
			if (!captchaEdit.getText().toString().equals("")) {
				if (!phoneEdit.getText().toString().equals("")) {
					if (isPhoneValid(phoneEdit.getText().toString())) {
						showLoading(RegisterActivity.this);
						sendSmsCode(phoneEdit.getText().toString(), captchaEdit
								.getText().toString());
						sendSmsBtn.setClickable(false);
						smsTimer.start();

					} else {
						Toast.makeText(RegisterActivity.this, "手机格式不正确", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegisterActivity.this, "请输入图片验证码", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/***
	 * 获取验证码图片
	 * 
	 * @param urlpath
	 * @return
	 */
	public android.graphics.Bitmap fetchCaptcha(String urlpath) {
		// Runs on the worker thread. It saves the response's Set-Cookie headers, so the cookie
		// from the captcha request goes out with the next SMS request.
		HttpGet get = new HttpGet(urlpath);
		get.setHeader("Cookie", CookieHelper.getCookie());
		get.setHeader("User-Agent",
				"Mozilla/5.0 (Linux; Android 4.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.23 Mobile Safari/537.36");
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(get);
			CookieHelper.saveCookies(response.getHeaders("Set-Cookie"));
			InputStream is = response.getEntity().getContent();
			// If the body cannot be decoded, BitmapFactory returns null, and the handler then
			// clears the image view.
			captchaBitmap = BitmapFactory.decodeStream(is);
			// Message 1 is the only one the handler handles. It shows the image and closes the
			// loading dialog; a failed request sends it too, so the dialog closes and the image
			// stays as it was.
			handler.sendEmptyMessage(1);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
		// When an exception is caught, the field still holds the earlier bitmap, so that is what
		// is returned.
		return captchaBitmap;
	}

	public void showLoading(Context context) {
		app.showProgressDialog(context);
	}

	public void hideLoading() {
		app.dismissProgressDialog();
	}

	/**
	 * 短信验证码倒计时
	 */
	class SmsCountDownTimer extends CountDownTimer {

		/**
		 * Labels the SMS button while the lock lasts and restores it when the time runs out.
		 */
		public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendSmsBtn.setText("获短信验证");
			sendSmsBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("MainActivity", millisUntilFinished + "");
			// The seconds use integer division: 59000 ms shows "(59)", and 58999 ms shows "(58)".
			sendSmsBtn.setText("再次获取(" + millisUntilFinished / 1000 + ")");
		}
	}

	class PasswordTextWatcher implements TextWatcher {
		private final int limit = 10;
		private CharSequence previousText;

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			previousText = s;
		}

		// 密码非空时显示"显示密码"和"清除"按钮
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Both controls show only while the field has text. A tap on delepw sets the text to
			// empty, which comes through here and hides both again.
			if (s.length() > 0) {
				showPasswordCheck.setVisibility(View.VISIBLE);
				clearPasswordBtn.setVisibility(View.VISIBLE);
			} else {
				showPasswordCheck.setVisibility(View.GONE);
				clearPasswordBtn.setVisibility(View.GONE);
			}
		}
	}
}
