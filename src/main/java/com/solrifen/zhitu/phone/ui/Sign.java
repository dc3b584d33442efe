/*
 * Sends one check-in POST to the URL in the "postUrl" extra and shows the server's answer.
 * onCreate binds the views in initViews before initData sends the request, because the callback
 * writes into those views. The request carries the cookie held by CookieHelper. On success the
 * JSON fields title, detail, message and result fill four text views and an image shows success or
 * failure. The response cookie is then saved and the progress dialog closed.
 */
package com.solrifen.zhitu.phone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CookieHelper;

public class Sign extends Activity {
	private String postUrl;

	private Button backButton;
	private ImageView resultImage;
	private ZhituApplication app;
	private TextView titleView;
	private TextView detailView;
	private TextView messageView;
	private TextView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign);
		app = (ZhituApplication) getApplication();
		postUrl = getIntent().getStringExtra("postUrl");
		initViews();
		initData();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.textView1);
		detailView = (TextView) findViewById(R.id.textView2);
		messageView = (TextView) findViewById(R.id.textView3);
		resultView = (TextView) findViewById(R.id.textView4);
		resultImage = (ImageView) findViewById(R.id.imageView1);

	}

	private void initData() {
		RequestParams params = new RequestParams();
		// The cookie attached here is the one CookieHelper keeps, and onSuccess saves the
		// response's cookie back into it.
		params.setHeader("Cookie", CookieHelper.getCookie());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, postUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog shown here is closed in both onSuccess and onFailure.
						app.showProgressDialogWithMessage(Sign.this, "正在签到...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String code = json.optString("code");
							// When the server omits message, this fallback error text is shown in
							// messageView instead.
							String message = json.optString("message",
									"服务器或网络出现错误，请稍后再试~");
							String title = json.optString("title","");
							String detail = json.optString("detail","");
							String result = json.optString("result","");
							
							titleView.setText(title);
							detailView.setText(detail);
							messageView.setText(message);
							resultView.setText(result);
							// The success image needs both code "000000" and a message exactly
							// equal to the success text. Any other code or message shows the
							// failure image.
							if("000000".equals(code)){
								if(message.equals("签到成功")){
									resultImage.setBackgroundResource(R.drawable.biggo);
								}else{
									resultImage.setBackgroundResource(R.drawable.failure);
								}
							}else{
								resultImage.setBackgroundResource(R.drawable.failure);
							}
						} catch (JSONException e) {
							// Only the JSONObject constructor can throw here, because the opt
							// calls do not. So on a body that is not JSON the text views keep
							// their earlier text and only the failure image is set.
							e.printStackTrace();
							resultImage.setBackgroundResource(R.drawable.failure);
						}
						// This runs after parsing whatever the outcome, so the cookie is saved
						// even when the body could not be parsed.
						CookieHelper.saveCookie(responseInfo);
						app.dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						app.dismissProgressDialog();
						Toast.makeText(Sign.this, R.string.on_failure_warn,
								Toast.LENGTH_SHORT).show();
					}
				});

	}
}
