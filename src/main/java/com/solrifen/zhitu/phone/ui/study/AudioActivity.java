/*
 * Plays a lecture's audio in a VideoView, from the downloaded file when lecture.downStatus is 3
 * and lecture.filePath exists, otherwise streamed from lecture.url. It extends StudyBaseActivity
 * and uses the app, lecture and studyIndicatorLayout fields and the initStudyViews,
 * gotoNextLecture and report methods it gets from there. Once prepared, playback resumes at
 * lecture.lastPos and progressHandler polls every 200 ms, updating the seek bar, lecture.lastPos
 * and lecture.maxPos. Progress is reported whenever the position has moved more than 8000 ms from
 * the last report. Seek-bar drags pause the poll, are capped at maxPos while isOver is 0, and
 * restart the poll on release.
 */
package com.solrifen.zhitu.phone.ui.study;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.solrifen.mooc.jsfgxy.R;

import java.io.File;

import unnamed.AppLog;

/**
 * Lint is suppressed for the anonymous progressHandler; onDestroy removes its pending messages.
 */
@SuppressLint("HandlerLeak")
public class AudioActivity extends StudyBaseActivity {
	private final String TAG = "AudioActivity";
	private VideoView videoView;
	private RelativeLayout videoLayout;
	private RelativeLayout controlLayout;
	
	/**
	 * True from onPrepared until an error; lets onProgressChanged react to handler-driven progress
	 * changes.
	 */
	private boolean prepared = false;
	/**
	 * Seek target in ms computed while dragging, also read from the player on each play/pause
	 * click.
	 */
	private int currentPosition;
	private ImageButton playButton;
	private SeekBar seekBar;
	private TextView durationLabel;
	private TextView playedTimeLabel;
	private Button pauseButton;
	/**
	 * Audio length in ms, set in onPrepared; the handler ignores messages while it is 0.
	 */
	private int duration;

	private final int progressInterval = 200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.audio);

		initViews();
		app.addActivity(this);
	}
	
	private void initViews() {
		initStudyViews();
		// Previous and next stay unclickable until a local file is chosen or the stream's spinner
		// is found in onPrepared.
		findViewById(R.id.last_btn).setClickable(false);
		findViewById(R.id.next_btn).setClickable(false);
		
		pauseButton = (Button) findViewById(R.id.audio_pause_btn);
		videoView = (VideoView) findViewById(R.id.video_view);
		controlLayout = (RelativeLayout) findViewById(R.id.video_control_lt);
		seekBar = (SeekBar) findViewById(R.id.video_pb_seekbar);
		durationLabel = (TextView) findViewById(R.id.video_duration);
		playedTimeLabel = (TextView) findViewById(R.id.video_hasplayed_time);
		playButton = (ImageButton) findViewById(R.id.video_play_btn);
		seekBar.setMax(1000);
		
		videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		// A tap toggles both the control bar and the study indicator together.
		videoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (controlLayout.getVisibility() == View.VISIBLE) {
					controlLayout.setVisibility(View.INVISIBLE);
					studyIndicatorLayout.setVisibility(View.INVISIBLE);
				} else {
					controlLayout.setVisibility(View.VISIBLE);
					studyIndicatorLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// Playback starts only when lecture.status is not 3; otherwise the views are set up and
		// the player stays idle.
		if (lecture.status != 3) {
			startPlayback();
		}
	}
	
	/* 开始播放音频 */
	private void startPlayback() {
		currentPosition = 0;
		if (lecture.downStatus == 3 
				&& new File(lecture.filePath).exists()) {
			AppLog.d(TAG, "音频 走 离线 -----------------");
			// The local route enables previous/next at once, since no preparation spinner is
			// waited for.
			findViewById(R.id.last_btn).setClickable(true);
			findViewById(R.id.next_btn).setClickable(true);
			videoView.setVideoPath(lecture.filePath);
			videoView.requestFocus();
			// Local file: no spinner, poll what 2 without buffer progress, and start() is
			// requested right away.
			setupListeners(false, 2);
			videoView.start();
		} else {
			AppLog.d("mjh----->", lecture.url);
			// Stream: a spinner is shown and the poll uses what 1; start() is left to onPrepared.
			videoView.setVideoURI(Uri.parse(lecture.url));
			videoView.requestFocus();
			setupListeners(true, 1);
		}
	}

	/**
	 * Installs the button, player and seek-bar listeners; msgWhat selects the progressHandler case
	 * the buttons and seek bar stop and restart.
	 */
	private void setupListeners(final boolean showProgress, final int msgWhat) {
		playButton.setOnClickListener(new AudioPlayPauseListener(msgWhat));
		pauseButton.setOnClickListener(new AudioPlayPauseListener(msgWhat));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				videoView.stopPlayback();
				prepared = false;
				AlertDialog.Builder dialog = new AlertDialog.Builder(AudioActivity.this);
				dialog.setTitle("对不起").setMessage("音频播放失败，请稍候重试")
						.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								videoView.stopPlayback();
								finish();
							}
						}).setCancelable(true).show();
				// Returning true reports the error as handled by this listener.
				return true;
			}
		});
		
		if (showProgress) {
			ProgressBar pb = new ProgressBar(AudioActivity.this);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			videoLayout.addView(pb, params);
		}
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				if (showProgress) {
					// The spinner is taken as child 6 of videoLayout, so this depends on the
					// layout's child order; previous/next are enabled only when that child exists.
					View pb = videoLayout.getChildAt(6);
					if (pb != null) {
						pb.setVisibility(View.INVISIBLE);
						findViewById(R.id.last_btn).setClickable(true);
						findViewById(R.id.next_btn).setClickable(true);
					}
				}
				duration = (int) videoView.getDuration();// 取得视频的时间长度
				durationLabel.setText(formatTime(duration));
				// A saved position within 1500 ms of the end restarts from 0: duration 300000 and
				// lastPos 299000 differ by 1000, so lastPos is reset.
				if (duration - lecture.lastPos < 1500) {
					lecture.lastPos = 0;
				}
				videoView.start();
				prepared = true;
				// The saved resume point is applied after start(), once prepared is already true.
				videoView.seekTo(lecture.lastPos);
				playButton.setImageResource(R.drawable.srudy_video_suspend);
				// Starts this path's poll: what 1 (with buffer progress) for a stream, what 2 for a file.
				progressHandler.sendEmptyMessage(msgWhat);
				if (showProgress) {
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				if (showProgress) {
				}
				// With app.autoPlayNext set, completion moves to the next lecture; otherwise the
				// lecture is marked done (isOver 2), rewound and reported.
				if (app.autoPlayNext) {// 跳转到下一节课的逻辑
					gotoNextLecture();
				} else {
					currentPosition = duration;
					playButton.setImageResource(R.drawable.srudy_video_play);
					videoView.seekTo(0);
					lecture.lastPos = 0;
					pauseButton.setVisibility(View.VISIBLE);
					lecture.isOver = 2;
					if (app.isNetworkConnected(AudioActivity.this)) {
						// Online the full report with courseId is sent; offline the simple form
						// without courseId is used.
						reportProgress(lecture.courseId, lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.isOver);
					} else {
						reportProgressSimple(lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.isOver);
					}
					// The seek bar is enabled again if it was disabled, so the finished lecture
					// can be scrubbed.
					if (!seekBar.isEnabled()) {
						seekBar.setEnabled(true);
					}
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				if (fromUser || prepared) {
					// Long math keeps duration * progress from overflowing int.
					currentPosition = (int) ((long) duration * progress / 1000);
					// For unfinished lectures (isOver 0) the target is capped at maxPos: maxPos 60000,
					// duration 300000 and progress 500 give 150000, which is clamped to 60000.
					if (lecture.isOver == 0) {// 没完成的课程  拖动进度条不能超过已播放时间
						if (currentPosition > lecture.maxPos) {
							currentPosition = lecture.maxPos;
						}
					}
					playedTimeLabel.setText(formatTime(currentPosition));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				// mDragging blocks the handler's progress reports while the thumb is held.
				mDragging = true;
				progressHandler.removeMessages(msgWhat);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mDragging = false;
				// The seek happens only on release, to the possibly clamped position from
				// onProgressChanged.
				videoView.seekTo(currentPosition);
				progressHandler.sendEmptyMessage(msgWhat);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Pending polls are removed first so the handler cannot read the player or report after
		// destruction.
		progressHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The icon is reset to play because the player is paused here.
		playButton.setImageResource(R.drawable.srudy_video_play);
		videoView.pause();
		StatService.onPause(this);
	}
	
	/**
	 * Shared by the play button and the pause overlay: toggles playback, swaps icon and overlay,
	 * and stops or restarts the poll for its what value.
	 */
	class AudioPlayPauseListener implements OnClickListener {
		private int msgWhat;
		
		public AudioPlayPauseListener(int msgWhat) {
			this.msgWhat = msgWhat;
		}

		@Override
		public void onClick(View view) {
			currentPosition = videoView.getCurrentPosition();
			if (videoView.isPlaying()) {
				videoView.pause();
				pauseButton.setBackgroundResource(R.drawable.video_pause_btn_selector);
				pauseButton.setVisibility(View.VISIBLE);
				if (progressHandler.hasMessages(msgWhat)) {
					progressHandler.removeMessages(msgWhat);
				}
				playButton.setImageResource(R.drawable.srudy_video_play);
			} else {
				pauseButton.setVisibility(View.GONE);
				videoView.start();
				if (!progressHandler.hasMessages(msgWhat)) {
					// The hasMessages check prevents a second self-rescheduling poll loop.
					progressHandler.sendEmptyMessage(msgWhat);
				}
				playButton.setImageResource(R.drawable.srudy_video_suspend);
				if (!videoView.hasFocus()) {
					videoView.requestFocus();
				}
			}
		}
	}
	
	/**
	 * True while the seek bar thumb is held; suppresses progress reports.
	 */
	private boolean mDragging;
	/**
	 * Position in ms of the last report; starts at 0, so the first report comes once playback
	 * passes 8000 ms.
	 */
	private int lastReportedPos;
	
	/**
	 * Runs on the main thread: each message reads the position, updates the seek bar, label and
	 * lecture positions, reports if due, and queues the next message 200 ms later.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int position = 0;
			if (duration == 0) return;
			switch (msg.what) {
			case 1:
				position = videoView.getCurrentPosition();
				// Position becomes thousandths of the duration: 150000 of 300000 gives 500.
				int seekBarPosition = (int) (1000L * position / duration);
				seekBar.setProgress(seekBarPosition);

				// Set the buffer progress
				int percentage = videoView.getBufferPercentage();
				// Buffer percentage 0–100 is scaled to the 0–1000 range: 40 gives 400.
				seekBar.setSecondaryProgress(percentage * 10);
				// Set the current play time
				playedTimeLabel.setText(formatTime(position));
				if (duration > 0 && position <= duration && position >= 0) { 
					sendEmptyMessageDelayed(1, progressInterval);
					// Only positive positions are stored, so a reading of 0 does not wipe the
					// resume point.
					if (position > 0) {
						lecture.lastPos = position;
					}
				} 
				break;
			case 2:
				position = videoView.getCurrentPosition();
				seekBarPosition = (int) (1000L * position / duration);
				seekBar.setProgress(seekBarPosition);
				// Set the current play time
				playedTimeLabel.setText(formatTime(position));
				if (duration > 0 && position <= duration && position >= 0) {
					sendEmptyMessageDelayed(2, progressInterval);
					if (position > 0) {
						lecture.lastPos = position;
					}
				}
				break;
			}
			// maxPos only ever grows here, and it is the cap for drags on unfinished lectures.
			if (position > lecture.maxPos) {
				lecture.maxPos = position;
			}
			
			// Reports when the thumb is not held and the position has moved over 8000 ms either
			// way: last report 10000 with position 18500 reports, 17000 does not.
			if (!mDragging && Math.abs(lastReportedPos - position) > 8000 && position > 0) {// 上报
				lecture.lastPos = position;
				lastReportedPos = position;
				if (app.isNetworkConnected(AudioActivity.this)) {
					reportProgress(lecture.courseId, lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.isOver);
				} else {
					reportProgressSimple(lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.isOver);
				}
				// Each report also hides the control bar and study indicator.
				AudioActivity.this.controlLayout.setVisibility(View.INVISIBLE);
				studyIndicatorLayout.setVisibility(View.INVISIBLE);
			}
		};
	};
	
}
