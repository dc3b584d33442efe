/*
 * Collects feedback text and posts it as the form fields content and from_os to ApiUrls.baseUrl +
 * "pad.feedback.do". The network call runs on a new thread. The click handler checks the
 * connection, and submitFeedback rejects empty text. The worker thread sends its outcome to
 * handler as a Message whose arg1 is successCode or failureCode, and handler shows the toast on
 * the main thread. The content field is written on the UI thread before the thread starts and read
 * only by that thread. StatService events record empty submits, real submits and leaving the
 * screen.
 */
package com.solrifen.zhitu.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AppLog;
import unnamed.StringUtil;

@SuppressLint("HandlerLeak")
public class FeedbackActivity extends Activity {

    private ZhituApplication zhituApp;
    private Button submitButton;
    private EditText contentEdit;
    private String content;
    private String osName = "android_phone";
    /**
     * These two values travel in Message.arg1, and handler switches on them.
     */
    private final int successCode = 0;
    private final int failureCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.advice);
        zhituApp = (ZhituApplication)getApplication();
        initViews();

        zhituApp.addActivity(this);
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        submitButton = (Button) findViewById(R.id.advice_submit_btn);
        contentEdit = (EditText) findViewById(R.id.advice_edit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (zhituApp.isNetworkConnected(FeedbackActivity.this)) {
            		submitFeedback();
				} else {
					Toast.makeText(FeedbackActivity.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
				}
            }
        });
    }

    /**
     * 提交意见反馈
     */
    private void submitFeedback() {
        // Empty text logs a "null_submit" event and stops before any dialog or thread is started.
        content = contentEdit.getText().toString();
        if (StringUtil.isEmpty(content)) {
            Toast.makeText(this, "请输入反馈内容！", Toast.LENGTH_SHORT).show();
            StatService.onEvent(getApplicationContext(), "feedback_event","null_submit",1);

            return;
        }else {
            StatService.onEvent(getApplicationContext(), "feedback_event", "content_submit",1);

            // Shown before the worker starts. It is dismissed on the worker when a 200 response is
            // parsed, and in handler on failure.
            zhituApp.showProgressDialog(this);
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // 建立HTTPPost对象
                    HttpClient client = new DefaultHttpClient();
                    HttpPost request = new HttpPost(ApiUrls.baseUrl
                            + "pad.feedback.do");

                    try {
                        // Post参数
                        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                        params.add(new BasicNameValuePair("content", content));
                        params.add(new BasicNameValuePair("from_os", osName));

                        request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                        HttpResponse response = client.execute(request);

                        // A non-200 HTTP status, or an IO or JSON exception, sends the failure
                        // message without a server text; the handler then dismisses the dialog.
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            String backFromServer = EntityUtils.toString(response.getEntity());
                            AppLog.d("mjh----->意见反馈返回","backFromServer = " + backFromServer);
                            JSONObject jobj = new JSONObject(backFromServer);
                            int code = jobj.optInt("returnCode");
                            String msg = jobj.optString("msg");
                            zhituApp.dismissProgressDialog();
                            if (200 == code) {
                                Message message_success = new Message();
                                message_success.arg1 = successCode;
                                handler.sendMessage(message_success);
                            }else {
                                Message message_failure = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("returnMsg", msg);
                                message_failure.setData(bundle);
                                message_failure.arg1 = failureCode;
                                handler.sendMessage(message_failure);
                            }
                        } else {
                            // obtainMessage(0, failureCode, 0) sets what to 0 and arg1 to
                            // failureCode and attaches no data, so handler shows the failure text
                            // with nothing appended.
                            handler.obtainMessage(0, failureCode, 0).sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.obtainMessage(0, failureCode, 0).sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.obtainMessage(0, failureCode, 0).sendToTarget();
                    }
                }
            };
            new Thread(runnable).start();
        }

    }

    /**
     * Runs on the main thread. On success it clears the input and does not dismiss the dialog
     * itself, since the worker already did.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                    case successCode:
                        Toast.makeText(FeedbackActivity.this, "提交成功！！", Toast.LENGTH_SHORT).show();
                        contentEdit.setText("");
                        break;
                    case failureCode:
                        zhituApp.dismissProgressDialog();
                        // getData returns an empty Bundle when none was set, so the "" default
                        // applies to the HTTP-status and exception paths.
                        String erroeMsg = msg.getData().getString("returnMsg", "");
			            Toast.makeText(FeedbackActivity.this, "提交失败!!"+erroeMsg, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records a "back" event each time the screen is destroyed.
        StatService.onEvent(getApplicationContext(), "feedback_event", "back",1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计Activity
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 统计Activity
        StatService.onPause(this);
    }
}
