/*
 * A base activity for study screens: in onCreate it sets up the application object, a
 * CourseDbManager store, a device log and the current Lecture, so subclasses must call
 * super.onCreate before using lecture or learnRecordStore. initStudyViews fills in the chapter
 * header and wires the previous and next buttons to gotoPrevLecture and gotoNextLecture. Those
 * move app.lecturePlaylist.currentIndex and open the activity that matches the target lecture's
 * item type. reportProgress posts a signed learn.pos request and also writes progress locally,
 * reportProgressSimple only writes locally, and sendLearnLog posts a signed learn.log request.
 */
package com.solrifen.zhitu.phone.ui.study;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.MyLog;
import com.solrifen.zhitu.phone.entity.course.Lecture;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AppLog;
import unnamed.CookieHelper;
import unnamed.CourseDbManager;
import unnamed.SignUtils;
import unnamed.UserPrefs;

public class StudyBaseActivity extends Activity {

	protected ZhituApplication app;
	protected CourseDbManager learnRecordStore;
	public MyLog deviceLog;
	private SharedPreferences preferences;

	protected Lecture lecture;
	protected RelativeLayout upDownControlLayout;
	protected RelativeLayout studyIndicatorLayout;
	private CanNextReceiver canNextReceiver;

	private final String TAG = "StudyBaseActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ZhituApplication) getApplication();
		learnRecordStore = new CourseDbManager(getApplicationContext());
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		deviceLog = app.buildMyLog();
		// Registered for each activity instance and unregistered in onDestroy. On API 33 and
		// later, RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		canNextReceiver = new CanNextReceiver();
		IntentFilter canNextFilter = new IntentFilter();
		canNextFilter.addAction("com.solrifen.zhitu.phone.Can_Next_Action");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(canNextReceiver, canNextFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(canNextReceiver, canNextFilter);
		}

		// Read once per screen. Switching lectures moves lecturePlaylist.currentIndex and starts a new
		// activity.
		lecture = app.lecturePlaylist.getCurrentLecture();
	}

	/**
	 * Needs setContentView already called and lecture already set, or the lookups and lecture
	 * fields fail.
	 */
	protected void initStudyViews() {
		studyIndicatorLayout = (RelativeLayout) findViewById(R.id.study_indicate_layout);
		upDownControlLayout = (RelativeLayout) findViewById(R.id.up_down_control_lt);

		((TextView) findViewById(R.id.chapter_no_txt)).setText("第" + lecture.chapterNo
				+ "章");
		((TextView) findViewById(R.id.lecture_no_txt)).setText("第"
				+ lecture.sectionNo + "讲");
		((TextView) findViewById(R.id.lecture_name_txt))
				.setText(lecture.lectureName);
		findViewById(R.id.last_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						gotoPrevLecture();
					}
				});
		findViewById(R.id.next_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						gotoNextLecture();
					}
				});
	}

	/**
	 * The index is moved before the check, so an attempt past the start first hands the screen's
	 * own lecture back to the playlist through selectLecture.
	 */
	protected void gotoPrevLecture() {
		app.lecturePlaylist.currentIndex--;
		if (app.lecturePlaylist.currentIndex < 0) {
			Toast.makeText(StudyBaseActivity.this, "上面没有数据了~~",
					Toast.LENGTH_SHORT).show();
			app.lecturePlaylist.selectLecture(lecture);
		} else {
			// Entries whose key lacks "lecture", or whose itemType is neither 10 nor 20, are
			// skipped by recursing one step further. For example, if index 5 is not a lecture and
			// index 4 has itemType 20, PDFActivity opens for index 4. Reaching -1 ends at the
			// toast.
			String category = app.lecturePlaylist.getCurrentKey();
			if (category.contains("lecture")) {
				Intent intent = null;
				// This local variable hides the field, which still holds the lecture this screen
				// shows.
				Lecture lecture = app.lecturePlaylist.getCurrentLecture();
				// itemType 10 opens the offline video screen when downStatus is 3 and the online
				// one otherwise. itemType 20 opens PDFActivity.
				if (lecture.itemType == 10) {
					if (lecture.downStatus == 3){
						intent = new Intent(StudyBaseActivity.this, NewVideoOffLineActivity.class);
					}else {
						intent = new Intent(StudyBaseActivity.this, NewVideoOnLineActivity.class);
					}
				} else if (lecture.itemType == 20) {
					intent = new Intent(StudyBaseActivity.this, PDFActivity.class);
				} else {
					gotoPrevLecture();
					return;
				}
				// The new activity reads getCurrentLecture in its onCreate, so currentIndex must
				// already point at the target. The sleep runs on the thread that handles the
				// click, which holds the screen for 800 ms here and 1500 ms in gotoNextLecture.
				StudyBaseActivity.this.finish();
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				StudyBaseActivity.this.startActivity(intent);
			} else {
				gotoPrevLecture();
			}
		}
	}

	protected void gotoNextLecture() {
		// Uses the same skipping rules as gotoPrevLecture, bounded by the end of lecturePlaylist.list.
		app.lecturePlaylist.currentIndex++;
		// Valid indices run from 0 to list.size() - 1. A step past the end goes back to the
		// current lecture, as in gotoPrevLecture.
		if (app.lecturePlaylist.currentIndex >= app.lecturePlaylist.list.size()) {
			Toast.makeText(StudyBaseActivity.this, "下面没有数据了~~",
					Toast.LENGTH_SHORT).show();
			app.lecturePlaylist.selectLecture(lecture);
		} else {
			String category = app.lecturePlaylist.getCurrentKey();
			if (category.contains("lecture")) {
				Intent intent = null;
				Lecture lecture = app.lecturePlaylist.getCurrentLecture();
				if (lecture.itemType == 10) {
					if (lecture.downStatus == 3){
						intent = new Intent(StudyBaseActivity.this, NewVideoOffLineActivity.class);
					}else {
						intent = new Intent(StudyBaseActivity.this, NewVideoOnLineActivity.class);
					}
				} else if (lecture.itemType == 20) {
					intent = new Intent(StudyBaseActivity.this, PDFActivity.class);
				} else {
					gotoNextLecture();
					return;
				}
				StudyBaseActivity.this.finish();
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				StudyBaseActivity.this.startActivity(intent);
			} else {
				gotoNextLecture();
			}
		}
	}


	class CanNextReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on the action that onCreate's filter registered.
			if ("com.solrifen.zhitu.phone.Can_Next_Action".equals(intent.getAction())) {
				String backFromServer = intent.getStringExtra("backFromServer");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate. Each receiver is unregistered exactly once,
		// when its activity is destroyed.
		unregisterReceiver(canNextReceiver);
		super.onDestroy();
	}

	
	
	/**
	 * Converts milliseconds to mm:ss, dropping the remainder. For example, 125999 becomes 125 s,
	 * which is "02:05". Minutes do not wrap, so 3600000 gives "60:00".
	 */
	protected String formatTime(int time) {
		time = time/1000;
		int m = time / 60;
		int s = time % 60;
		return String.format("%02d:%02d", m, s);
	}
	
	
	/**
	 * 实时提交观看进度
	 * 
	 * @param courseId
	 *            课程ID
	 */
	public void reportProgress(String courseId, String lectureId, int lastPos, int maxPos, int isOver) {
		// The body parameters and paramList hold the same values in the same order. isOver is sent
		// under the name "meta".
		AppLog.d(TAG, "实时更新学习进度，启动service...  courseId:"+courseId+", lectureId:"+lectureId+", progress:"+lastPos+", isOver:"+isOver);
		
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "learn.pos");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("item", lectureId);
		params.addBodyParameter("last", lastPos + "");
		params.addBodyParameter("max", maxPos + "");
		params.addBodyParameter("meta", isOver+"");

		List<String> paramList = new ArrayList<String>();
		paramList.add("learn.pos");
		paramList.add("chinamoocs");
		paramList.add(lectureId);
		paramList.add(lastPos+"");
		paramList.add(maxPos+"");
		paramList.add(isOver+"");
		// The last list element feeds the signature but is never sent as a body parameter.
		paramList.add("YOUR_SIGN_SECRET");
		String sign = "";
		try {
			// If signing throws, sign stays "" and the request is still sent, carrying an empty
			// sign.
			sign = SignUtils.sign(paramList);
		} catch (Exception e) {
		}
		params.addBodyParameter("sign", sign.toLowerCase());

		// The send is asynchronous. onSuccess saves the response cookie, so later requests send it
		// again through CookieHelper.getCookie.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException e, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AppLog.d(TAG, "进度返回："+responseInfo.result);
						CookieHelper.saveCookie(responseInfo);
						try {
							JSONObject resultObject = new JSONObject(responseInfo.result);
							String code = resultObject.optString("code");
							String message = resultObject.optString("message", "服务器或网络出现错误，请稍后再试~");
							boolean flag = "000000".equals(code);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
		// Runs right after queuing the request and does not wait for its result, so local progress
		// is written whether or not the post succeeds.
		learnRecordStore.updateProgress(
				UserPrefs.getUserId(preferences),
				lectureId, isOver, lastPos, maxPos);
	}
	
	
	/**
	 * 只更新本地进度并标记为未提交
	 */
	public void reportProgressSimple(String lectureId, int lastPos, int maxPos, int isOver) {
		// Writes the same values as reportProgress's local update, adding flag 1, and makes no
		// network call.
		learnRecordStore.updateProgressAndFlag(
				UserPrefs.getUserId(preferences),
				lectureId, isOver, lastPos, maxPos, 1);
	}

	/**
	 * 提交用户行为日志
	 */
	public void sendLearnLog(final String itemId, String sessionId,
			String appVersion, String itemType, String platform, String accessType) {
		
		// The same timestamp value is sent as "ad" and included in the signature, so the two
		// always match.
		String currentTimestamp = app.getCurrentTimestamp();
		
		
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "learn.log");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("ds", deviceLog.getDs());
		params.addBodyParameter("dc", deviceLog.getDc());
		params.addBodyParameter("os", deviceLog.getOs());
		params.addBodyParameter("ov", deviceLog.getOv());
		params.addBodyParameter("ln", deviceLog.getIn());
		params.addBodyParameter("si", sessionId);
		params.addBodyParameter("vs", appVersion);
		params.addBodyParameter("ii", itemId);
		params.addBodyParameter("it", itemType);
		params.addBodyParameter("sp", platform);
		params.addBodyParameter("at", accessType);
		params.addBodyParameter("ad", currentTimestamp);

		// Built in the same order as the body parameters, with the sign constant last, exactly as
		// reportProgress does.
		List<String> paramList = new ArrayList<String>();
		paramList.add("learn.log");
		paramList.add("chinamoocs");
		paramList.add(deviceLog.getDs());
		paramList.add(deviceLog.getDc());
		paramList.add(deviceLog.getOs());
		paramList.add(deviceLog.getOv());
		paramList.add(deviceLog.getIn());
		paramList.add(sessionId);
		paramList.add(appVersion);
		paramList.add(itemId);
		paramList.add(itemType);
		paramList.add(platform);
		paramList.add(accessType);
		paramList.add(currentTimestamp);
		paramList.add("YOUR_SIGN_SECRET");
		String sign = "";
		try {
			sign = SignUtils.sign(paramList);
		} catch (Exception e) {
		}
		params.addBodyParameter("sign", sign.toLowerCase());

		new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException e, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AppLog.d(TAG, "行为日志 返回： "+responseInfo.result);
						CookieHelper.saveCookie(responseInfo);
						try {
							JSONObject resultObject = new JSONObject(responseInfo.result);
							String code = resultObject.optString("code");
							String message = resultObject.optString("message", "服务器或网络出现错误，请稍后再试~");
							boolean flag = "000000".equals(code);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	
	/**
	 * 把用户的行为日志插入到log表中
	 */
	public void uploadDeviceLog(MyLog log) {
		// Appending "" turns the user id into the String key that insertLog takes.
		learnRecordStore.insertLog(UserPrefs.getUserId(preferences)+"", log);
	}
	
}
