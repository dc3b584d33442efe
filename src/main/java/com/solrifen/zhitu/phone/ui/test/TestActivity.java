/*
 * Runs one online test: it fetches a test paper from the server, shows its questions one at a time
 * in a fragment, and ends on a result fragment. onCreate binds the header views first, then
 * initQuizzes checks the network and sends a signed POST request. The parsed response fills
 * quizzes, and exitHandler then sets the counter and shows the first question. Question fragments
 * report navigation through QuizAnswerListener, which updates correctCount and posts to mHandler;
 * mHandler moves order by one and swaps the fragment, until order reaches size and the result
 * fragment takes over.
 */
package com.solrifen.zhitu.phone.ui.test;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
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
import com.solrifen.zhitu.phone.entity.course.Lecture;
import com.solrifen.zhitu.phone.entity.test.TestQuiz;
import com.solrifen.zhitu.phone.widget.HtmlTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SortQuizFragment;
import unnamed.NetworkUtils;
import unnamed.CookieHelper;
import unnamed.ViewUtils;
import unnamed.SignUtils;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import unnamed.ApiUrls;
import unnamed.UserPrefs;
import unnamed.CourseDbManager;
import unnamed.CourseJsonParser;
import unnamed.MultipleChoiceFragment;
import unnamed.RadioChoiceFragment;
import unnamed.TestResultFragment;

@SuppressLint("HandlerLeak")
public class TestActivity extends FragmentActivity {

	private final String TAG = TestActivity.class.getSimpleName();
	public ZhituApplication zhituApp;

	private ImageView quizTypeImage;
	private HtmlTextView quizContent;
	private TextView lectureNameText;
	private TextView lectureNameLabel;
	private TextView currentNumText;
	private TextView totalNumText;
	private TextView lectureNoText;
	private TextView quizTypeText;
	private SharedPreferences prefs;
	public long userId;
	/**
	 * Comes from the "withkey" intent extra; "0" hides the lecture-name row, and the value is also
	 * sent with the request and passed to each quiz fragment.
	 */
	private String withKey = "0";
	private String itemId;
	/**
	 * Filled from the response's "readoverScore" and shown in lectureNameText.
	 */
	private String readoverScore="";

	public CourseDbManager appHelper;

	protected String submitId;
	protected String paperId;
	protected String testPaperId;
	List<TestQuiz> quizzes;
	/**
	 * Zero-based index of the question on screen; an index equal to size means the result page.
	 */
	int order = 0;
	int correctCount = 0;
	/**
	 * Stays 0 until exitHandler's message 2 copies quizzes.size() into it.
	 */
	int size = 0;
	protected int quizLimit = 50;

	public String chapterId;
	private QuizAnswerListener answerListener;
	Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		zhituApp = (ZhituApplication) getApplication();
		zhituApp.getScreenResolution();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		itemId = getIntent().getStringExtra("itemId");
		withKey = getIntent().getStringExtra("withkey");

		// initViews must run first, because the response handling later writes into
		// lectureNameText and the counter views bound there.
		initViews();
		initQuizzes();
		zhituApp.addActivity(this);
	}

	private void initViews() {

		appHelper = new CourseDbManager(getApplicationContext());

		userId = UserPrefs.getUserId(prefs);
		Lecture lecture = zhituApp.lecturePlaylist.getCurrentLecture();
		chapterId = lecture.chapterId;

		// Scales 150 by the screen width (screenWidth) / 480. For example, 720 gives 225.
		int guideW = (int) (150.0 * zhituApp.screenWidth / 480.0);
		// 自适应指示图宽度
		ViewUtils.setViewParamsWidth(findViewById(R.id.test_guide_layout), guideW);

		quizTypeImage = (ImageView) findViewById(R.id.quiz_type_img);
		quizTypeText = (TextView) findViewById(R.id.quiz_type_txt);

		quizContent = (HtmlTextView) findViewById(R.id.quiz_content);
		
		lectureNameText = (TextView) findViewById(R.id.lecture_name_txt);
		lectureNameLabel= (TextView) findViewById(R.id.textView2);
		// When withKey is "0", the score text and its label are both hidden, even though
		// parseTestResponse still sets the text.
		if (withKey.equals("0")) {
			lectureNameText.setVisibility(View.GONE);
			lectureNameLabel.setVisibility(View.GONE);
		}

		currentNumText = (TextView) findViewById(R.id.current_num_txt);
		totalNumText = (TextView) findViewById(R.id.total_num_txt);
		lectureNoText = (TextView) findViewById(R.id.lecture_no_txt);
		lectureNoText.setText(lecture.lectureName);
	}

	private void initQuizzes() {
		quizzes = new ArrayList<TestQuiz>();
		// Message 1 moves forward one question and 3 moves back one; the listener's helpers post
		// these after a 100 ms delay.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					showNext(1);
					break;
				case 3:
					showNext(-1);
					break;
				}
			}
		};

		// 监听答题动作回调
		answerListener = new QuizAnswerListener() {
			@Override
			public void onAnswerNext() {
				// The flag comes from the question being left, which the fragment is expected to
				// have set before calling.
				if (quizzes.get(order).userCorrect) {
					advanceAfterAnswer(order, true);
				} else {
					advanceAfterAnswer(order, false);
				}

			}

			@Override
			public void onAnswerPrevious() {
				// Reads the question before the current one, so the count change below undoes that
				// question's earlier score.
				if (quizzes.get(order - 1).userCorrect) {
					goBackAfterAnswer(order, true);
				} else {
					goBackAfterAnswer(order, false);
				}

			}
		};

		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			requestTest();
		} else {
			// Without a network the request is never sent, and the dialog's button closes the
			// activity.
			new AlertDialog.Builder(this).setTitle("对不起").setMessage("网络不可用，请检查网络连接!")
					.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(true).show();
		}

	}

	private void requestTest() {
		// The progress dialog stays up until onFailure or parseTestResponse dismisses it.
		zhituApp.showProgressDialog(this);
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "exam.get.test");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("itemid", itemId);
		params.addBodyParameter("withkey", withKey);

		// The signed values are the body values in the same order, followed by one trailing
		// constant.
		List<String> paramlist = new ArrayList<String>();
		paramlist.add("exam.get.test");
		paramlist.add("chinamoocs");
		paramlist.add(itemId);
		paramlist.add(withKey);
		paramlist.add("YOUR_SIGN_SECRET");
		String sign = "";
		try {
			sign = SignUtils.sign(paramlist);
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
						// The cookie is stored before parsing, so the next request's Cookie header
						// uses the one from this reply.
						CookieHelper.saveCookie(responseInfo);
						parseTestResponse(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						zhituApp.dismissProgressDialog();
						Toast.makeText(TestActivity.this, "获取信息失败...",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void parseTestResponse(String result) {
		try {
			JSONObject json = new JSONObject(result);
			int code = json.optInt("code");
			String message = json.optString("message");

			// A non-zero code shows the server message, broadcasts the return action and closes
			// the activity one second later, unless the back key has already cleared exitHandler.
			if (code != 0) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				zhituApp.dismissProgressDialog();
				sendBroadcast(new Intent("com.solrifen.zhitu.phone.Get_Back_Test_Action"));
				if (exitHandler != null)
					exitHandler.sendEmptyMessageDelayed(1, 1000);
				return;
			}
			JSONObject jresult = json.optJSONObject("result");
			submitId = jresult.optString("submitId");
			paperId = jresult.optString("paperId");
			testPaperId = jresult.optString("testPaperId");
			readoverScore=jresult.optString("readoverScore");
			lectureNameText.setText(readoverScore);

			// The list is cleared first so a repeated response cannot add the same questions
			// twice.
			quizzes.clear();
			CourseJsonParser.parseQuizzes(jresult.optJSONArray("paper"),
					quizzes, zhituApp);

			// Showing the first question goes through exitHandler, so after a back press nulls the
			// handler a late reply builds no fragment.
			if (exitHandler != null)
				exitHandler.sendEmptyMessage(2);

		} catch (JSONException e) {
			// A parse error still reaches the dismiss call below, but no question is shown.
			e.printStackTrace();
		}
		zhituApp.dismissProgressDialog();
	}

	Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				overridePendingTransition(R.anim.my_course_activity_in,
						R.anim.laucher_activity_left);
				break;
			case 2:

				// For example, 10 parsed questions give size 10 and the header "1" and "/10".
				size = quizzes.size();
				currentNumText.setText("1");
				totalNumText.setText("/" + size);
				showFirstQuiz();
				break;

			}
		}

	};

	private void showFirstQuiz() {
		Fragment quiz = createQuizFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(R.id.test_content_layout, quiz);
		// This runs after an asynchronous reply that may arrive once the activity state is saved,
		// and a plain commit would throw then.
		ft.commitAllowingStateLoss();
	}

	private void showNext(int direction) {
		// order changes before the fragment is built, and createQuizFragment reads the new value.
		order += direction;
		Fragment quiz = createQuizFragment();
		if (quiz != null) {
			FragmentManager fm = this.getSupportFragmentManager();
			if (fm != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.test_content_layout, quiz);
				ft.commit();
				// With size 10, moving forward from order 9 gives order 10, so the result page
				// shows and the guide bar with the counter is hidden.
				if (order >= size) {
					findViewById(R.id.test_guide_layout).setVisibility(View.GONE);
				}else {
					currentNumText.setText("" + (order + 1));
				}

			}
		} else {
			Toast.makeText(TestActivity.this, "切换异常！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * This method also updates the header icon, label and question text as a side effect, so it
	 * must run on the UI thread after initViews.
	 */
	private Fragment createQuizFragment() {
		Fragment quiz = null;
		// Once every question is passed, the result fragment receives the ids from the response,
		// the quiz list, withKey and the score.
		if (order >= size) {// 考试结束
			TestResultFragment f = new TestResultFragment();
			quiz = f;
			f.setTestData(zhituApp, paperId, testPaperId, submitId, quizzes,
					withKey,readoverScore);
		} else {
			TestQuiz quizObj = quizzes.get(order);
			switch (quizObj.quizType) {
			case 1:// 单选题
				quizTypeImage.setBackgroundResource(R.drawable.srudy_question_singlechose);
				quizTypeText.setText("单选题");
				quizContent.setHtmlText(quizObj.quizContent);

				RadioChoiceFragment choice = new RadioChoiceFragment();
				choice.setQuiz(quizObj, order, size, withKey);
				choice.setNavigationListener(answerListener);
				quiz = choice;
				break;
			case 2:// 多选题
				quizTypeImage.setBackgroundResource(R.drawable.srudy_question_multiplechose);
				quizTypeText.setText("多选题");
				quizContent.setHtmlText(quizObj.quizContent);

				MultipleChoiceFragment multi = new MultipleChoiceFragment();
				multi.setQuiz(quizObj, order, size, withKey);
				multi.setNavigationListener(answerListener);
				quiz = multi;
				break;
			// True/false questions reuse the single-choice fragment and icon.
			case 4:// 判断题
				quizTypeImage.setBackgroundResource(R.drawable.srudy_question_singlechose);
				quizTypeText.setText("判断题");
				quizContent.setHtmlText(quizObj.quizContent);

				RadioChoiceFragment judge = new RadioChoiceFragment();
				judge.setQuiz(quizObj, order, size, withKey);
				judge.setNavigationListener(answerListener);
				quiz = judge;
				break;
			case 5:// 排序题
				quizTypeImage.setBackgroundResource(R.drawable.srudy_question_sort);
				quizTypeText.setText("排序题");
				quizContent.setHtmlText(quizObj.quizContent);

				SortQuizFragment sort = new SortQuizFragment();
				sort.setQuiz(quizObj, order, size, withKey);
				sort.setNavigationListener(answerListener);
				quiz = sort;
				break;
			// Any other type yields null, and showNext then shows a toast instead of switching.
			default:
				quiz = null;
				break;
			}
		}
		return quiz;
	}


	/**
	 * The parameter order hides the field. Both outcomes advance after 100 ms, and only a correct
	 * answer raises correctCount; when order is already at or past size, nothing is posted.
	 */
	private void advanceAfterAnswer(int order, boolean isCorrect) {
		if (order < size) {
			if (isCorrect) {
				correctCount++;
				mHandler.sendEmptyMessageDelayed(1, 100);
			} else {
				mHandler.sendEmptyMessageDelayed(1, 100);
			}
		}
	}

	/**
	 * The score for the previous question is removed only if it had been counted correct, so going
	 * back and answering again does not count it twice.
	 */
	private void goBackAfterAnswer(int order, boolean wasCorrect) {
		if (order >= 0) {
			if (wasCorrect) {
				correctCount--;
			}
			mHandler.sendEmptyMessageDelayed(3, 100);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Nulling the field stops parseTestResponse from sending new messages, but messages
			// already queued on the old handler are still delivered.
			exitHandler = null;
			finish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	/**
	 * Quiz fragments call onAnswerNext after an answer and onAnswerPrevious to return one question
	 * back.
	 */
	public interface QuizAnswerListener {
		void onAnswerNext();

		void onAnswerPrevious();
	}
}
