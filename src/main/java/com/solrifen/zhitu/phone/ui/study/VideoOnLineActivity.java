/*
 * Plays a lecture video in a VideoView from one of two sources: the lecture's own URL, or a public
 * URL built from uid and vid. The user can switch between the two while watching. Once the player
 * prepares, it resumes at lecture.lastPos and starts a self-rescheduling progress loop in
 * progressHandler. That loop moves the seek bar, keeps lastPos and maxPos current and reports
 * progress after every 8 seconds of movement. Play-state codes go through message 3 of the same
 * handler, either to sendLearnLog or, when offline, into deviceLog.
 */
package com.solrifen.zhitu.phone.ui.study;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.solrifen.mooc.jsfgxy.R;

import java.util.UUID;

import unnamed.AppLog;
import unnamed.UrlUtils;

@SuppressLint("HandlerLeak")
public class VideoOnLineActivity extends StudyBaseActivity {

	/**
	 * Static, so it is generated once when the class loads and shared by every instance of this
	 * activity; it is sent as the vs value of each play-state log.
	 */
	private static final String sessionId = UUID.randomUUID().toString();

	/**
	 * Length in milliseconds from getDuration, set in onPrepared; while it is zero the progress
	 * handler ignores every message.
	 */
	private int duration;

	private ImageButton playButton;
	private TextView durationText, playedTimeText;
	private Button pauseButton;
	private SeekBar progressSeekBar;
	/**
	 * Target position in milliseconds, derived from the seek bar and passed to seekTo when a drag
	 * ends.
	 */
	private int seekPosition;
	private RelativeLayout videoLayout, controlLayout;
	private Button netSourceButton, campusButton, publicButton;
	private LinearLayout netLayout;
	/**
	 * Records which source is loaded, so each source button reloads only when the source would
	 * actually change.
	 */
	private boolean usingPublicNetwork;
	private String uid, vid;
	private VideoView videoView;

	private final String TAG = "VideoActivity";
	/**
	 * mDragging is true between the start and end of a touch on the seek bar; it blocks periodic
	 * reports and turns seek bar changes into drag logs.
	 */
	private boolean mDragging, prepared = false;
	private final int progressIntervalMs = 200;
	private boolean hasError = false;

	/**
	 * Set just before each sendEmptyMessage(3), because the handler reads this field when it logs
	 * rather than a value carried in the message.
	 */
	private String playState = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.onvideo);
		initViews();

		app.addActivity(this);
		
	}

	private void initViews() {
		initStudyViews();

		// Previous and next stay unclickable until onPrepared finds the loading spinner and
		// enables them.
		findViewById(R.id.last_btn).setClickable(false);
		findViewById(R.id.next_btn).setClickable(false);

		pauseButton = (Button) findViewById(R.id.video_pause_btn);
		videoView = (VideoView) findViewById(R.id.onlie_videoview);
		controlLayout = (RelativeLayout) findViewById(R.id.video_control_lt);
		playButton = (ImageButton) findViewById(R.id.video_play_btn);
		progressSeekBar = (SeekBar) findViewById(R.id.video_pb_seekbar);
		durationText = (TextView) findViewById(R.id.video_duration);
		playedTimeText = (TextView) findViewById(R.id.video_hasplayed_time);
		// Progress is in thousandths of the duration, for example 30000 ms of 120000 ms gives 250.
		progressSeekBar.setMax(1000);

		videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		videoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding the controls also closes the source chooser, but showing them leaves the
				// chooser closed.
				if (controlLayout.getVisibility() == View.VISIBLE) {
					controlLayout.setVisibility(View.INVISIBLE);
					studyIndicatorLayout.setVisibility(View.INVISIBLE);
					netLayout.setVisibility(View.INVISIBLE);
				} else {
					controlLayout.setVisibility(View.VISIBLE);
					studyIndicatorLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		netSourceButton = (Button) findViewById(R.id.net_source_btn);
		netLayout = (LinearLayout) findViewById(R.id.net_layout);
		campusButton = (Button) findViewById(R.id.xiaonei);
		publicButton = (Button) findViewById(R.id.gongwang);

		netSourceButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				netLayout.setVisibility(View.VISIBLE);
			}
		});
		campusButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A new URI makes the VideoView prepare again, so onPrepared runs once more and
				// seeks to lecture.lastPos, which the progress loop has kept current.
				if(UrlUtils.isEmpty(lecture.url)){
					Toast.makeText(VideoOnLineActivity.this, "对不起，该视频没有部署在校内网络",
							Toast.LENGTH_SHORT).show();
					netLayout.setVisibility(View.INVISIBLE);
				}else{
					if (usingPublicNetwork) {
						videoView.pause();
						netSourceButton.setText("校内");
						netLayout.setVisibility(View.INVISIBLE);
						Uri uri = Uri.parse(lecture.url);
						AppLog.d(TAG, "切换到校内    Uri: " + uri);
						videoView.setVideoURI(uri);
						usingPublicNetwork = false;
					}
				}				
			}
		});
		publicButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!usingPublicNetwork) {
					videoView.pause();
					netSourceButton.setText("公网");
					netLayout.setVisibility(View.INVISIBLE);
					Uri uri = Uri.parse("http://union.bokecc.com/file/"+ uid + "/" + vid + ".mp4");
					AppLog.d(TAG, "公网    Uri: " + uri);
					videoView.setVideoURI(uri);
					usingPublicNetwork = true;
				}
			}
		});
		
		// Playback starts on its own only when lecture.status is not 3.
		if (lecture.status != 3) {
			startPlayback();
		}
	}

	/**
	 * The public URL is used when the lecture has no URL of its own. start() may be called before
	 * preparation because VideoView holds the request until the player is prepared.
	 */
	private void startPlayback() {
		seekPosition = 0;
		if(UrlUtils.isEmpty(lecture.url)){
			Uri uri = Uri.parse("http://union.bokecc.com/file/"
					+ uid + "/" + vid + ".mp4");
			AppLog.d(TAG, "公网    Uri: " + uri);
			videoView.setVideoURI(uri);
			netSourceButton.setText("公网");
			usingPublicNetwork = true;
		}else{
			Uri uri = Uri.parse(lecture.url);
			AppLog.d(TAG, "校内    Uri: " + uri);
			videoView.setVideoURI(uri);
			netSourceButton.setText("校内");
			usingPublicNetwork = false;
		}

		videoView.requestFocus();

		// Installs online handling with message 1, the progress loop that also shows buffering.
		setupPlayerListeners(true, 1);

		videoView.start();
	}

	/**
	 * The what parameter is the message id of the progress loop (1 online, 2 offline); the buttons
	 * and seek bar use it to stop and restart that loop.
	 */
	private void setupPlayerListeners(final boolean online, final int what) {
		playButton.setOnClickListener(new PlayPauseListener(what));
		pauseButton.setOnClickListener(new PlayPauseListener(what));

		videoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				videoView.stopPlayback();
				// Clearing prepared means later seek bar changes are only taken from user input.
				prepared = false;
				hasError = true;
				AppLog.d(TAG, "videoPlayer   onError" + "   what:" + what
						+ ", extra:" + extra);
				// Returning false leaves the error to VideoView's own handling, which can end in
				// the completion listener. hasError, cleared when a source prepares again, lets
				// that listener tell an error apart from a real end.
				return false;
			}
		});

		if (online) { // 有进度条
			ProgressBar bar = new ProgressBar(VideoOnLineActivity.this);
			// The tag lets onPrepared find this spinner again.
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			bar.setTag("progressbar");
			videoLayout.addView(bar, params);
		}
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				if (online) { // 在线隐藏进度条
					View view = videoLayout.findViewWithTag("progressbar");
					if (view != null) {
						view.setVisibility(View.INVISIBLE);
						// Previous and next become clickable only when the spinner is found.
						findViewById(R.id.last_btn).setClickable(true);
						findViewById(R.id.next_btn).setClickable(true);
					}
				}
				pauseButton.setVisibility(View.GONE);
				duration = videoView.getDuration();
				durationText.setText(formatTime(duration));

				// A saved position within 1.5 s of the end restarts from zero, for example
				// duration 600000 and lastPos 599000 differ by 1000.
				if (duration - lecture.lastPos < 1500) {
					lecture.lastPos = 0;
				}

				videoView.start();
				// prepared is set before the loop begins, so the loop's own setProgress calls keep
				// seekPosition in step.
				prepared = true;
				hasError = false;
				videoView.seekTo(lecture.lastPos);
				playButton.setImageResource(R.drawable.srudy_video_suspend);
				// Message 1 starts the refresh loop, and message 3 then logs state 10 with the
				// current position.
				progressHandler.sendEmptyMessage(1);

				playState = "10";
				progressHandler.sendEmptyMessage(3);

				if (online) {
					AppLog.d(TAG, "在线准备好了~~~~~ ");
				} else {
					AppLog.d(TAG, "离线准备好了~~~~~ ");
				}
				AppLog.d(TAG, "duration:" + duration + ", lastPos:"
						+ lecture.lastPos + ", maxPos:" + lecture.maxPos);
				AppLog.d(TAG, "isOver:" + lecture.isOver);
			}
		});

		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				if (online) {
					AppLog.d(TAG, "在线   播放完成 ~~~");
				} else {
					AppLog.d(TAG, "离线   播放完成 ~~~");
				}
				if (app.autoPlayNext) {
					gotoNextLecture();
				} else {
					// Without auto-advance, the player rewinds to zero. lastPos is reset to 0
					// before reporting, so the report carries a zero position.
					seekPosition = duration;
					playButton
							.setImageResource(R.drawable.srudy_video_play);
					videoView.seekTo(0);
					lecture.lastPos = 0;
					pauseButton.setVisibility(View.VISIBLE);

					if (hasError) { // 有错误
						if (app
								.isNetworkConnected(VideoOnLineActivity.this)) {
							reportProgress(lecture.courseId,
									lecture.lectureId, lecture.lastPos,
									lecture.maxPos, lecture.isOver);
						} else {
							reportProgressSimple(lecture.lectureId,
									lecture.lastPos, lecture.maxPos,
									lecture.isOver);
						}
					} else {
						// A normal end sets isOver to 1 before reporting; after that the seek bar
						// is no longer clamped at maxPos.
						lecture.isOver = 1;

						// 播放结束，要传递maxPos
						if (app.isNetworkConnected(VideoOnLineActivity.this)) {
							reportProgress(lecture.courseId,
									lecture.lectureId, lecture.lastPos,
									lecture.maxPos, lecture.isOver);
							playState = "10";
							progressHandler.sendEmptyMessage(3);
						} else {
							reportProgressSimple(lecture.lectureId,
									lecture.lastPos, lecture.maxPos,
									lecture.isOver);
							playState = "10";
							progressHandler.sendEmptyMessage(3);
						}
					}

					if (!progressSeekBar.isEnabled()) {
						progressSeekBar.setEnabled(true);
					}
				}

			}
		});
		progressSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekbar,
							int progress, boolean fromUser) {
						// The handler's setProgress calls also pass this check while prepared,
						// which keeps seekPosition tracking playback; mDragging is false then, so
						// nothing is logged.
						if (fromUser || prepared) {
							int oldPosition = seekPosition;
							// The long cast keeps the product from overflowing: progress 500 times
							// 7200000 ms is 3600000000, more than an int holds, giving 3600000
							// after the division.
							seekPosition = (int) ((long) progress * duration / 1000);

							// 如果用户未看完过，则不能拖动。最多只能拖至maxPos处
							if (lecture.isOver == 0) {
								// For example, with maxPos 60000, a drag to 90000 is held at
								// 60000.
								if (seekPosition > lecture.maxPos) {
									seekPosition = lecture.maxPos;
								}
							}

							// Each change during a drag logs state 30 when the target moved back
							// from the previous seekPosition, and 40 otherwise.
							if (mDragging) {
								if (oldPosition > seekPosition) {
									playState = "30";
								} else {
									playState = "40";
								}
								progressHandler.sendEmptyMessage(3);
							}
							playedTimeText.setText(formatTime(seekPosition));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
						mDragging = true;
						// Stops the refresh loop so its setProgress calls do not move the thumb
						// under the user's finger.
						progressHandler.removeMessages(what);
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						mDragging = false;
						videoView.seekTo(seekPosition);
						progressHandler.sendEmptyMessage(what);
					}
				});
	}

	/**
	 * The handler is created with no looper argument, so it runs on the thread that creates the
	 * activity. Messages 1 and 2 refresh the bar every 200 ms while the position lies between 0
	 * and duration; message 3 logs playState. Every message then raises maxPos and may send a
	 * periodic report.
	 */
	Handler progressHandler = new Handler() {
		// Starts at zero, so the first periodic report comes once the position passes 8000 ms.
		int lastReportedPos = 0;

		@Override
		public void handleMessage(Message msg) {
			int time = 0;
			if (duration != 0) {
				switch (msg.what) {
				case 1: // 在线更新进度条
					time = videoView.getCurrentPosition();
					progressSeekBar.setProgress((int) (1000L * time / duration));
					int percent = videoView.getBufferPercentage();
					// The buffer percentage times 10 fits the 0 to 1000 scale, so 45 becomes 450.
					progressSeekBar.setSecondaryProgress(percent * 10);

					playedTimeText.setText(formatTime(time));
					// The loop stops rescheduling itself once the position falls outside this
					// range.
					if ((duration > 0) && (time <= duration) && (time >= 0)) {
						sendEmptyMessageDelayed(msg.what, progressIntervalMs);
						if (time > 0) {
							lecture.lastPos = time;
						}
					}
					break;
				case 2: // 离线更新进度条
					time = videoView.getCurrentPosition();
					progressSeekBar.setProgress((int) (1000L * time / duration));

					playedTimeText.setText(formatTime(time));
					if ((duration > 0) && (time <= duration) && (time >= 0)) {
						sendEmptyMessageDelayed(msg.what, progressIntervalMs);
						if (time > 0) {
							lecture.lastPos = time;
						}
					}
					break;
				case 3: // 记录 播放器状态
					time = videoView.getCurrentPosition();

					if (app.isNetworkConnected(VideoOnLineActivity.this)) { // 网络可用
						sendLearnLog(lecture.lectureId, lecture.courseSesstionId,
								sessionId, lecture.itemType + "", time + "",
								playState);
					} else {
						deviceLog.setSi(lecture.courseSesstionId);
						deviceLog.setVs(sessionId);
						deviceLog.setItemId(lecture.lectureId);
						deviceLog.setIt(lecture.itemType + "");
						deviceLog.setSp(time + "");
						deviceLog.setAt(playState);
						deviceLog.setAd(app.getDeviceIdString());
						uploadDeviceLog(deviceLog);
					}
					break;
				}

				// maxPos only ever grows.
				if (time > lecture.maxPos) {
					lecture.maxPos = time;
				}
				if (!mDragging) {
					// The gap is measured in either direction, so seeking backward also triggers a
					// report; for example, lastReportedPos 16000 and time 24500 differ by 8500.
					if ((Math.abs(lastReportedPos - time) > 8 * 1000)
							&& (time > 0)) {
						lecture.lastPos = time;
						lastReportedPos = time;

						if (app.isNetworkConnected(VideoOnLineActivity.this)) {
							reportProgress(lecture.courseId, lecture.lectureId,
									lecture.lastPos, lecture.maxPos, lecture.meta);
						} else {
							reportProgressSimple(lecture.lectureId,
									lecture.lastPos, lecture.maxPos, lecture.meta);
						}

						// The controls are hidden each time a periodic report is sent.
						controlLayout.setVisibility(View.INVISIBLE);
						studyIndicatorLayout.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	};

	/**
	 * Used by both the play and pause buttons; pausing stops the loop with messageWhat, and
	 * resuming restarts it.
	 */
	class PlayPauseListener implements OnClickListener {

		private int messageWhat = -1;

		public PlayPauseListener(int messageWhat) {
			this.messageWhat = messageWhat;
		}

		@Override
		public void onClick(View view) {
			seekPosition = videoView.getCurrentPosition();
			if (videoView.isPlaying()) {
				videoView.pause();
				pauseButton
						.setBackgroundResource(R.drawable.video_pause_btn_selector);
				pauseButton.setVisibility(View.VISIBLE);
				if (progressHandler.hasMessages(messageWhat)) {
					progressHandler.removeMessages(messageWhat);
				}
				playButton.setImageResource(R.drawable.srudy_video_play);
				playState = "20";
				progressHandler.sendEmptyMessage(3);
			} else {
				pauseButton.setVisibility(View.GONE);
				videoView.start();
				playState = "10";
				progressHandler.sendEmptyMessage(3);
				// A new loop starts only when none is pending, so two loops never refresh at the
				// same time.
				if (!progressHandler.hasMessages(messageWhat)) {
					progressHandler.sendEmptyMessage(messageWhat);
				}
				playButton.setImageResource(R.drawable.srudy_video_suspend);
				if (!videoView.hasFocus()) {
					videoView.requestFocus();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Logs state 50 with the current position, then stops playback and finishes. Returning
		// true consumes the key even when videoView is null.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppLog.d(TAG, "用户点击了返回键");
			if (videoView != null) {
				AppLog.d(TAG, "videoPlayer.stopPlayback();");
				// 记录 播放器状态
				playState = "50";
				if (app.isNetworkConnected(VideoOnLineActivity.this)) { // 网络可用
					sendLearnLog(lecture.lectureId, lecture.courseSesstionId,
							sessionId, lecture.itemType + "",
							videoView.getCurrentPosition() + "", playState);
				} else {
					deviceLog.setSi(lecture.courseSesstionId);
					deviceLog.setVs(sessionId);
					deviceLog.setItemId(lecture.lectureId);
					deviceLog.setIt(lecture.itemType + "");
					deviceLog.setSp(videoView.getCurrentPosition() + "");
					deviceLog.setAt(playState);
					deviceLog.setAd(app.getDeviceIdString());
					uploadDeviceLog(deviceLog);
				}

				// The position is read above, before stopPlayback releases the player.
				videoView.pause();
				videoView.stopPlayback();
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes all pending messages so the self-rescheduling loop cannot touch views after the
		// activity is destroyed.
		progressHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The video is paused whenever the activity leaves the foreground; the StatService call
		// pairs with the one in onResume.
		videoView.pause();
		StatService.onPause(this);

	}
}
