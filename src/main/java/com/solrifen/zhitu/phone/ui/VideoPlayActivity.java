/*
 * Plays a video from the "uid" intent extra in a Vitamio VideoView, with a tap-to-toggle control
 * bar, a play button plus pause overlay, a 0–1000 seek bar and elapsed/total time labels. onCreate
 * checks the Vitamio libraries and keeps the screen on, then initViews finds the views and calls
 * startPlayback, which installs every listener through setupListeners. When the player reports
 * prepared, the duration is stored and progressHandler starts polling the position every 200 ms,
 * rescheduling itself. Seek-bar drags and play/pause clicks stop and restart that poll by message
 * what. The fields duration, prepared and currentPosition are shared by the listeners and the
 * handler.
 */
package com.solrifen.zhitu.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import unnamed.AppLog;

/**
 * Lint is suppressed for the anonymous progressHandler, which holds a reference to this activity;
 * onDestroy removes its pending messages.
 */
@SuppressLint("HandlerLeak")
public class VideoPlayActivity extends Activity {
	private ZhituApplication app;
	private RelativeLayout videoLayout;
	private RelativeLayout controlLayout;
	private String uid;
	/**
	 * Position in ms: computed from the seek bar while dragging and used as the seek target on
	 * release, and read from the player on each play/pause click.
	 */
	private int currentPosition;
	private ImageButton playBtn;
	private SeekBar seekBar;
	private TextView durationLabel;
	private TextView playedLabel;
	private VideoView videoPlayer;
	private Button pauseButton;
	private final String TAG = "VideoActivity";
	/**
	 * Media length in ms, set in onPrepared; while it is 0 the progress handler returns without
	 * doing anything.
	 */
	private int duration;
	/**
	 * True from onPrepared until an error; lets onProgressChanged update the label for
	 * handler-driven progress changes as well as user drags.
	 */
	private boolean prepared = false;
	/**
	 * Delay in ms between progress polls.
	 */
	private final int progressInterval = 200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the check returns false, onCreate stops here, so no layout is set and initViews never
		// runs.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		getWindow()
		.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_play);
		app = (ZhituApplication) this.getApplication();
		app.addActivity(this);

		initViews();
	}
	
	private void initViews() {
		pauseButton = (Button) findViewById(R.id.video_pause_btn);
		videoPlayer = (VideoView) findViewById(R.id.onlie_videoview);
		controlLayout = (RelativeLayout) findViewById(R.id.video_control_lt);
		playBtn = (ImageButton) findViewById(R.id.video_play_btn);
		seekBar = (SeekBar) findViewById(R.id.video_pb_seekbar);
		durationLabel = (TextView) findViewById(R.id.video_duration);
		playedLabel = (TextView) findViewById(R.id.video_hasplayed_time);
		
		// The seek bar works in thousandths of the duration: progress 500 on a 300000 ms video
		// means 150000 ms.
		seekBar.setMax(1000);
		
		videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		// A tap anywhere on the video area shows or hides the control bar.
		videoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (controlLayout.getVisibility() == View.VISIBLE) {
					controlLayout.setVisibility(View.INVISIBLE);
				} else {
					controlLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// Playback is started only after every view field above is assigned, because
		// setupListeners and the callbacks use them.
		startPlayback();
	}
	
	/* 开始播放视频 */
	private void startPlayback() {
		currentPosition = 0;
		uid = (String) getIntent().getStringExtra("uid");
		// Only strings containing "http" are played; anything else shows a toast and leaves the
		// player idle with no listeners set.
		if (uid.contains("http")) {
			Uri uri = Uri.parse(uid);
			videoPlayer.setVideoURI(uri);
			videoPlayer.requestFocus();
			// This activity always takes the network route: a spinner is added and the poll uses
			// what 1, which also shows buffer progress.
			setupListeners(true, 1);
			// start() is requested before preparation finishes; onPrepared calls start() again
			// once the media is ready.
			videoPlayer.start();
		} else {
			Toast.makeText(this, "视频地址错误", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Installs the button, player and seek-bar listeners; msgWhat picks which progressHandler case
	 * the buttons and seek bar stop and restart, and showProgress adds a centered spinner that
	 * onPrepared hides.
	 */
	private void setupListeners(final boolean showProgress, final int msgWhat) {
		playBtn.setOnClickListener(new VideoPlayPauseListener(msgWhat));
		pauseButton.setOnClickListener(new VideoPlayPauseListener(msgWhat));
		// On a playback error the player is stopped, prepared is cleared and a dialog is shown
		// whose button stops the player again and finishes the activity.
		videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				videoPlayer.stopPlayback();
				prepared = false;
				AppLog.d(TAG, "videoPlayer   onError   what:" + what + ", extra:" + extra);
				new AlertDialog.Builder(VideoPlayActivity.this).setTitle("对不起")
					.setMessage("视频播放失败，请稍候重试!")
					.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							videoPlayer.stopPlayback();
							finish();
						}
					}).setCancelable(true).show();
				return false;
			}
		});
		
		if (showProgress) {
			ProgressBar pb = new ProgressBar(this);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// The tag lets onPrepared find this spinner again with findViewWithTag.
			pb.setTag("progressbar");
			videoLayout.addView(pb, params);
		}
		
		videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				if (showProgress) {
					View pb = videoLayout.findViewWithTag("progressbar");
					if (pb != null) {
						pb.setVisibility(View.INVISIBLE);
					}
				}
				// The pause overlay is hidden because playback is about to start.
				pauseButton.setVisibility(View.GONE);
				duration = (int) videoPlayer.getDuration();// 取得视频的时间长度
				durationLabel.setText(formatTime(duration));
				videoPlayer.start();
				prepared = true;
				playBtn.setImageResource(R.drawable.srudy_video_suspend);
				// The poll starts with what 1 directly; startPlayback always passes 1 as msgWhat
				// here.
				progressHandler.sendEmptyMessage(1);
				if (showProgress) {
					AppLog.d(TAG, "片花视频在线准备好了~~~~~ ");
				}
			}
		});
		videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// After completion the position is parked at the end, the icon returns to play and
				// the player is rewound to 0 with the pause overlay shown.
				currentPosition = duration;
				playBtn.setImageResource(R.drawable.srudy_video_play);
				videoPlayer.seekTo(0);
				pauseButton.setVisibility(View.VISIBLE);
			}
		});
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				// The label follows user drags, and after preparation also progress set by the
				// handler.
				if (fromUser || prepared) {
					// Long math keeps duration * progress from overflowing int: duration 300000
					// and progress 250 give 75000 ms.
					currentPosition = (int) (((long) duration * progress) / 1000);
					playedLabel.setText(formatTime(currentPosition));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				// Stopping the poll while dragging keeps the handler from moving the thumb back to
				// the playing position.
				progressHandler.removeMessages(msgWhat);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek happens only on release, to the last position computed in
				// onProgressChanged, and then the poll restarts.
				videoPlayer.seekTo(currentPosition);
				progressHandler.sendEmptyMessage(msgWhat);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back is always consumed; the player is paused, stopped and the activity finished only
		// when videoPlayer is non-null.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppLog.d(TAG, "用户点击了返回键");
			if (videoPlayer != null) {
				videoPlayer.pause();
				videoPlayer.stopPlayback();
				AppLog.d(TAG, "videoPlayer.stopPlayback();");
				finish();
			}
			return true;
		} else 
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending polls are dropped so the handler no longer reads the player after destruction.
		progressHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		videoPlayer.pause();
		StatService.onPause(this);
	}
	
	/**
	 * Converts ms to mm:ss; minutes do not wrap at 60, so 3725000 ms gives 62:05.
	 */
	protected String formatTime(int count) {
		int seconds = count / 1000;
		int minutes = seconds / 60;
		seconds = seconds % 60;
		return String.format("%02d:%02d", minutes, seconds);
	}

	
	/**
	 * Serves both the play button and the pause overlay: toggles playback, swaps the icon and
	 * overlay, and stops or restarts the poll for its what value.
	 */
	class VideoPlayPauseListener implements OnClickListener {
		private int msgWhat;
		
		public VideoPlayPauseListener(int msgWhat) {
			this.msgWhat = msgWhat;
		}
		
		@Override
		public void onClick(View view) {
			currentPosition = (int) videoPlayer.getCurrentPosition();
			if (videoPlayer.isPlaying()) {
				videoPlayer.pause();
				pauseButton.setBackgroundResource(R.drawable.video_pause_btn_selector);
				pauseButton.setVisibility(View.VISIBLE);
				if (progressHandler.hasMessages(msgWhat)) {
					progressHandler.removeMessages(msgWhat);
				}
				playBtn.setImageResource(R.drawable.srudy_video_play);
			} else {
				pauseButton.setVisibility(View.GONE);
				videoPlayer.start();
				// The hasMessages check keeps a second self-rescheduling poll loop from being
				// queued, which would double the update rate.
				if (! progressHandler.hasMessages(msgWhat)) {
					progressHandler.sendEmptyMessage(msgWhat);
				}
				playBtn.setImageResource(R.drawable.srudy_video_suspend);
				if (!videoPlayer.hasFocus()) {
					videoPlayer.requestFocus();
				}
			}
		}
	}
	
	int lastReportedPos = 0;
	/**
	 * Runs on the main thread: each message reads the position, updates the seek bar and elapsed
	 * label, and queues the next message 200 ms later.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int position;
			// Until the duration is known, messages are ignored, which also avoids dividing by
			// zero below.
			if (duration == 0) return;
			switch (msg.what) {
			case 1:
				position = (int) videoPlayer.getCurrentPosition();
				// Position becomes thousandths of the duration: 150000 of 300000 gives 500.
				int seekBarPosition = (int) ((long) position * 1000 / duration);
				seekBar.setProgress(seekBarPosition);

				// Set the buffer progress
				int percentage = videoPlayer.getBufferPercentage();
				// Buffer percentage 0–100 is scaled to the 0–1000 range: 40 gives 400.
				seekBar.setSecondaryProgress(percentage * 10);
				// Set the current play time

				playedLabel.setText(formatTime(position));
				// The loop reschedules only while the position lies in 0..duration; otherwise it
				// ends until a click or drag sends a new message.
				if (duration > 0 && position <= duration && position >= 0) {
					sendEmptyMessageDelayed(1, progressInterval);
				}
				break;
			// Same poll without the buffer progress.
			case 2:
				position = (int) videoPlayer.getCurrentPosition();
				seekBarPosition = position * 1000 / duration;
				seekBar.setProgress(seekBarPosition);
				// Set the current play time
				playedLabel.setText(formatTime(position));
				if (duration > 0 && position <= duration && position >= 0) {
					sendEmptyMessageDelayed(2, progressInterval);
				}
				break;
			}
		};
	};
}
