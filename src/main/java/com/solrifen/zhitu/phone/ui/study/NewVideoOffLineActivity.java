/*
 * Plays one lecture video with Vitamio, using the local download when its file exists and
 * otherwise streaming the lecture URL, with selectable subtitle tracks and playback speeds.
 * onCreate sets up the views only after the Vitamio libraries check out; initViews then wires the
 * controls and calls loadVideo. loadVideo attaches subtitles and calls setupPlayer with message
 * code 1 for streams or 2 for local files. Once prepared, the handler polls the position every 200
 * ms to drive the seek bar, tracks lastPos and maxPos on the lecture, and reports progress after
 * each jump of more than 8 seconds. It also sends learning-log events (code 3) tagged with
 * actionType and a per-visit sessionId, while subtitle downloads reach the UI through
 * subtitleHandler with code 4.
 */
package com.solrifen.zhitu.phone.ui.study;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solrifen.mooc.jsfgxy.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.AppLog;
import unnamed.UrlUtils;
import unnamed.PreferenceUtils;
import unnamed.ApiUrls;

@SuppressLint("HandlerLeak")
public class NewVideoOffLineActivity extends StudyBaseActivity {

	private final String TAG = "VideoActivity"; // TAG
	private RelativeLayout videoLayout;
	private RelativeLayout controlLayout;
	private VideoView videoView;
	/**
	 * Set true in onPrepared and false on error; once true, the handler's own seek-bar updates
	 * also run through onProgressChanged.
	 */
	private boolean prepared = false; // 准备
	private final int progressIntervalMillis = 200; // 进度条刷新间隔(毫秒)
	private ImageButton playButton; // 播放按钮
	private Button pauseButton; // 暂停按钮
	private SeekBar seekBar; // 拖动条
	/**
	 * Milliseconds from getDuration, set in onPrepared; while it is 0 the progress handler ignores
	 * every message.
	 */
	private int duration; // 总时长
	private TextView durationText; // 总时长文字
	/**
	 * Milliseconds, derived from seek-bar progress in onProgressChanged, capped at maxPos while
	 * the lecture is unfinished, and applied by seekTo when a drag ends.
	 */
	private int seekPosition; // 需要拖动的位置
	private TextView playedTimeText; // 已播放的时长
	private boolean mDragging; // 是否在拖动
	/**
	 * Set by the error listener; the completion listener then reports progress without marking the
	 * lecture finished.
	 */
	private boolean playError = false; // 是否播放失败

	/**
	 * Event code read by handler message 3: "10" on play, "20" on pause, "30" or "40" while
	 * dragging, "50" on the back key.
	 */
	private String actionType=""; //行为轨迹记录

	private RelativeLayout zimuLayout;
	private RelativeLayout multipleLayout;
	private TextView subtitleText;
	private LinearLayout zimuPopup;
    private ListView subListView;
	private TextView zimuText;

	private LinearLayout speedPopup;
	private RelativeLayout speed075Layout;
	private RelativeLayout speed125Layout;
	private RelativeLayout speed05Layout;
	private RelativeLayout speed1Layout;
	private RelativeLayout speed15Layout;
	private RelativeLayout speed175Layout;
	private RelativeLayout speed2Layout;
	private TextView speedText;


	private SubtitleAdapter subtitleAdapter;
	/**
	 * Rows with "label" and "path" keys from learnRecordStore; once handed to SubtitleAdapter,
	 * index 0 is the inserted "关闭" row, so list indexes match ListView positions.
	 */
	private List<Map<String, String>> subtitleList;
	/**
	 * Static, so each onCreate replaces it for every instance; it is sent with every learning log
	 * of this visit.
	 */
	private static String sessionId;
	/**
	 * Cached path of subList entry 0; attached in onPrepared when hasSubtitle is set.
	 */
	private String firstSubtitlePath = "";
	private boolean hasSubtitle = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If checkVitamioLibs returns false, no layout is set and videoView stays null, which
		// onDestroy and onKeyDown check for.
		super.onCreate(savedInstanceState);

		// 保证在加载vitamio的内核之前不能设置setContentView
		if (!LibsChecker.checkVitamioLibs(this)) {
		} else {
			// 保持屏幕常亮
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			setContentView(R.layout.video);

			// 生成会话标识
			sessionId = java.util.UUID.randomUUID().toString();
			// Stripping the dashes leaves the 32 hex digits of a random UUID.
			sessionId = sessionId.replace("-", "");

			// initViews needs the layout set above, since it may start loading the video at once.
			initViews();
			app.addActivity(this);

		}
	}

	/**
	 * Binds controls and listeners, then calls loadVideo unless lecture.status is 3. Previous and
	 * next stay unclickable until a local file is found or a stream is prepared.
	 */
	private void initViews() {
		initStudyViews();
		findViewById(R.id.last_btn).setClickable(false);
		findViewById(R.id.next_btn).setClickable(false);
		zimuLayout = (RelativeLayout) findViewById(R.id.mediacontroller_zimulayout);
		zimuLayout.setOnClickListener(zimuClick);
		zimuLayout.setFocusable(false);

		multipleLayout = (RelativeLayout) findViewById(R.id.mediacontroller_multiplelayout);
		multipleLayout.setOnClickListener(multipleClick);

		subtitleText = (TextView) findViewById(R.id.textsub);
		zimuPopup = (LinearLayout) findViewById(R.id.popup_view_cont);
		subListView = (ListView) findViewById(R.id.sublistView);
		// Position 0 is the "关闭" row that SubtitleAdapter inserts, so it hides the subtitle text;
		// any other position adds that row's path as a timed-text source and shows its label.
		subListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						if (position == 0) {
							subtitleText.setVisibility(View.GONE);
							zimuText.setText("关闭");
						}else if(subtitleList != null && subtitleList.size() != 0){
							subtitleText.setVisibility(View.VISIBLE);
							// Positions line up with subtitleList because the adapter was built on
							// this same list object.
							videoView.addTimedTextSource(subtitleList.get(position).get("path"));
							videoView.setTimedTextShown(true);
							zimuText.setText(subtitleList.get(position).get("label"));
						}
						if (zimuPopup.isShown()) {
							zimuPopup.setVisibility(View.GONE);
						}
					}
				});


		speedPopup = (LinearLayout) findViewById(R.id.popup_view_multiple);
		speed075Layout = (RelativeLayout) findViewById(R.id.layout_multiple6);
		speed075Layout.setOnClickListener(speed075Click);

		speed125Layout = (RelativeLayout) findViewById(R.id.layout_multiple7);
		speed125Layout.setOnClickListener(speed125Click);

		speed05Layout = (RelativeLayout) findViewById(R.id.layout_multiple5);
		speed05Layout.setOnClickListener(speed05Click);

		speed1Layout = (RelativeLayout) findViewById(R.id.layout_multiple4);
		speed1Layout.setOnClickListener(speed1Click);

		speed15Layout = (RelativeLayout) findViewById(R.id.layout_multiple3);
		speed15Layout.setOnClickListener(speed15Click);

		speed175Layout = (RelativeLayout) findViewById(R.id.layout_multiple2);
		speed175Layout.setOnClickListener(speed175Click);

		speed2Layout = (RelativeLayout) findViewById(R.id.layout_multiple1);
		speed2Layout.setOnClickListener(speed2Click);

		speedText = (TextView) findViewById(R.id.mediacontroller_multiple);
		zimuText = (TextView) findViewById(R.id.mediacontroller_zimu);

		pauseButton = (Button) findViewById(R.id.video_pause_btn);
		videoView = (VideoView) findViewById(R.id.onlie_videoview);
		// Each timed-text line is written into subtitleText; bitmap subtitles are ignored.
		videoView.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
			@Override
			public void onTimedText(String text) {
				subtitleText.setText(text);
			}
			@Override
			public void onTimedTextUpdate(byte[] pixels, int width, int height) {

			}
		});
		controlLayout = (RelativeLayout) findViewById(R.id.video_control_lt);
		playButton = (ImageButton) findViewById(R.id.video_play_btn);
		seekBar = (SeekBar) findViewById(R.id.video_pb_seekbar);
		durationText = (TextView) findViewById(R.id.video_duration);
		playedTimeText = (TextView) findViewById(R.id.video_hasplayed_time);
		// The bar works in thousandths of the duration, so 250 is the quarter mark; the handler
		// and onProgressChanged convert with this scale.
		seekBar.setMax(1000);

		videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		// Tapping the video toggles the controls and study indicator together and closes both
		// popups.
		videoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (controlLayout.getVisibility() == View.VISIBLE) {
					controlLayout.setVisibility(View.INVISIBLE);
					studyIndicatorLayout.setVisibility(View.INVISIBLE);
				} else {
					controlLayout.setVisibility(View.VISIBLE);
					studyIndicatorLayout.setVisibility(View.VISIBLE);
				}
				zimuPopup.setVisibility(View.GONE);
				speedPopup.setVisibility(View.GONE);
			}
		});


		if (lecture.status != 3) {
			loadVideo();
		}

	}

	/**
	 * 加载视频</br>
	 * 1、如果有下载到手机上，并且下载状态为完成，就使用手机上的文件 播放</br>
	 * 2、否则走在线 播放
	 */
	private void loadVideo() {
		AppLog.d(TAG, "VideoOffLineActivity 初始化参数 "
				+ lecture.toPrint());
		AppLog.d(TAG, "VideoOffLineActivity 初始化参数  isOver:"
				+ lecture.isOver);

		// Reset so a new load does not carry an old target; onPrepared seeks to lecture.lastPos
		// instead.
		seekPosition = 0;
		// Local branch: progress code 2, no loading spinner, and previous/next enabled at once.
		if (lecture.downStatus == 3
				&& new File(lecture.filePath).exists()) {
			AppLog.d(TAG, "视频 走 离线 -----------------");
			findViewById(R.id.last_btn).setClickable(true);
			findViewById(R.id.next_btn).setClickable(true);
            // Each entry is looked up by its code, and an empty stored path means it is not
            // cached. For each cached entry the list is reloaded and the adapter rebuilt; only
            // entry 0 supplies firstSubtitlePath.
            if(lecture.subList != null && lecture.subList.size() != 0){
                for (int i = 0 ; i < lecture.subList.size(); i++) {
                    String code =lecture.subList.get(i).get("code");
                    String subPath = learnRecordStore.getSubtitlePath(lecture.userId,
                            lecture.lectureId,code);
                    if (!"".equals(subPath)) {
                        hasSubtitle = true;
                        if(i == 0){
                            firstSubtitlePath = subPath;
                        }
						subtitleList = learnRecordStore.getSubtitleList(lecture.userId,
								lecture.lectureId);
						if (subtitleList != null && subtitleList.size() != 0) {
							subtitleAdapter = new SubtitleAdapter(NewVideoOffLineActivity.this,
									subtitleList);
							subListView.setAdapter(subtitleAdapter);
							zimuLayout.setFocusable(true);
							zimuLayout.setClickable(true);
							// Index 1 is the first real track because the adapter put the "关闭" row
							// at index 0.
							zimuText.setText(subtitleList.get(1).get("label"));//0是关闭
						}
                    }else if (!hasSubtitle) {
						// "无字幕" is shown only while no earlier entry was found cached; a later
						// cached entry overwrites it.
						zimuText.setText("无字幕");
						zimuLayout.setClickable(false);
					}

                }
            }else{
				zimuText.setText("无字幕");
				zimuLayout.setClickable(false);
			}

			// 本地资源路径
			videoView.setVideoPath(lecture.filePath);
			videoView.requestFocus();
			// setupPlayer runs before start so the prepared listener is in place to seek to
			// lastPos and begin the progress loop.
			setupPlayer(false, 2);
			videoView.start();
		} else {
			// Stream branch: missing subtitles download in the background while playback starts at
			// once.
			if(lecture.subList != null && lecture.subList.size() != 0){
				for (int i = 0 ; i < lecture.subList.size(); i++) {
					// Copied into finals so the download callback can use them.
					final int index = i;
					final String code =lecture.subList.get(i).get("code");
					String subName = lecture.subList.get(i).get("name");
					subName = ApiUrls.cacheDir
							+ lecture.lectureId+"/"+code+"/"+subName;
					String subPath = learnRecordStore.getSubtitlePath(lecture.userId,
							lecture.lectureId,code);
					// An empty path means the subtitle has not been cached yet. It is downloaded
					// under cacheDir/lectureId/code/name and stored through updateSubtitlePath.
					if ("".equals(subPath)) {
						HttpUtils http = new HttpUtils();
						//进行网络请求
						http.download(lecture.subList.get(i).get("url"),
								subName, false, false,
								new RequestCallBack<File>() {
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								// Stores the downloaded path, then posts message 4 after 500 ms.
								// Only entry 0 puts its path in obj, so only the first track is
								// attached automatically; later ones just refresh the list.
								learnRecordStore.updateSubtitlePath(lecture.userId,
										lecture,code, responseInfo.result.getPath());
								Message message = new Message();
								if(index == 0){
									message.obj = responseInfo.result.getPath();
								}
								message.what = 4;
								subtitleHandler.sendMessageDelayed(message, 500);

							}

							@Override
							public void onFailure(HttpException error, String msg) {

							}
						});
					} else {
						hasSubtitle = true;
						if(i == 0){
							firstSubtitlePath = subPath;
						}
						subtitleList = learnRecordStore.getSubtitleList(lecture.userId,
								lecture.lectureId);
						if (subtitleList != null && subtitleList.size() != 0) {
							subtitleAdapter = new SubtitleAdapter(NewVideoOffLineActivity.this,
									subtitleList);
							subListView.setAdapter(subtitleAdapter);
							zimuLayout.setFocusable(true);
							zimuText.setText(subtitleList.get(1).get("label"));//0是关闭
						}
					}
				}
			}else{
				zimuText.setText("无字幕");
				zimuLayout.setFocusable(false);
			}

			// A blank URL shows a toast and never calls setupPlayer, so no progress loop or play
			// log starts.
			if (!UrlUtils.isEmpty(lecture.url)) {
				videoView.setVideoPath(lecture.url);
				videoView.requestFocus();
				setupPlayer(true, 1);
				videoView.start();
			} else {
				Toast.makeText(this, "视频地址有误", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Shared by the play and pause buttons: each click toggles on isPlaying, logs the event
	 * through message 3, and stops or restarts the progress loop named by messageWhat.
	 */
	class PlayClickListener implements View.OnClickListener {
		private int messageWhat;

		public PlayClickListener(int messageWhat) {
			this.messageWhat = messageWhat;
		}

		public void onClick(View view) {
			seekPosition = (int) videoView.getCurrentPosition();
			if (videoView.isPlaying()) {
				videoView.pause();
				pauseButton
						.setBackgroundResource(R.drawable.video_pause_btn_selector);
				pauseButton.setVisibility(View.VISIBLE);
				//播放中取消延时播放
				if (handler.hasMessages(messageWhat)) {
					handler.removeMessages(messageWhat);
				}
				playButton.setImageResource(R.drawable.srudy_video_play);

				actionType="20";
				// The handler reads actionType when it processes message 3, so the field is set
				// just before sending.
				handler.sendEmptyMessage(3);

			} else {
				pauseButton.setVisibility(View.GONE);
				videoView.start();

				actionType="10";
				handler.sendEmptyMessage(3);
				//播放中添加进度更新message
				if (!handler.hasMessages(messageWhat)) {
					// Checking first avoids queuing a second self-rescheduling chain, which would
					// double the update rate.
					handler.sendEmptyMessage(messageWhat);
				}
				playButton.setImageResource(R.drawable.srudy_video_suspend);
				if (!videoView.hasFocus()) {
					videoView.requestFocus();
				}

			}
		}
	}

	/** 设置播放器 */
	private void setupPlayer(boolean online, final int messageWhat) {
		// messageWhat picks the progress loop: 1 also draws the buffer level and is used for
		// streams, 2 for local files.
		playButton.setOnClickListener(new PlayClickListener(messageWhat));
		pauseButton.setOnClickListener(new PlayClickListener(messageWhat));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// 播放出错，关闭播放器
				videoView.stopPlayback();
				// prepared false stops the handler's seek-bar updates from moving seekPosition;
				// playError makes onCompletion skip marking the lecture finished.
				prepared = false;
				playError = true;
				AppLog.d("dev----->视频播放失败", what + "     ");

				// The dialog's button stops playback and closes the activity; cancelling only
				// dismisses it.
				new AlertDialog.Builder(NewVideoOffLineActivity.this)
						.setTitle("对不起").setMessage("视频播放失败，请稍候重试!")
						.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								videoView.stopPlayback();
								finish();
							}
						}).setCancelable(true).show();
				return false;
			}
		});
		// 设置等待进度条
		if (online) {
			// Only streams get a centred spinner, found later by its "progressbar" tag and hidden
			// in onPrepared.
			ProgressBar progressBar = new ProgressBar(this);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			progressBar.setTag("progressbar");
			videoLayout.addView(progressBar, param);
		}
		
		// Order matters: duration is set before the progress loop starts, because the handler
		// drops every message while duration is 0 and divides by it.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				if (online) {
					View v = videoLayout.findViewWithTag("progressbar");
					if (v != null) {
						v.setVisibility(View.INVISIBLE);
						findViewById(R.id.last_btn).setClickable(true);
						findViewById(R.id.next_btn).setClickable(true);
					}
				}
				if(hasSubtitle){
					videoView.addTimedTextSource(firstSubtitlePath);
					videoView.setTimedTextShown(true);
				}

				duration = (int) videoView.getDuration();

				durationText.setText("/" + formatTime(duration));
				// 如果在1500毫秒（1.5秒）内，从头开始播放
				if (duration - lecture.lastPos < 1500) {
					// Resuming within 1.5 s of the end restarts from zero, e.g. duration 300000
					// and lastPos 299000 differ by 1000 ms.
					lecture.lastPos = 0;
				}

				videoView.start();
				prepared = true;
				// 如果有播放进度，跳到该位置
				videoView.seekTo(lecture.lastPos);
				playButton.setImageResource(R.drawable.srudy_video_suspend);

				// 只有在准备完毕的时候才开启更新进度条的线程，否则会出现总时长错误
				handler.sendEmptyMessage(messageWhat);


				// Logs "10" for the start of playback at the resumed position.
				actionType="10";
				handler.sendEmptyMessage(3);

				if (online) {
					AppLog.d(TAG, "在线准备好了~~~~~ ");
				} else {
					AppLog.d(TAG, "离线准备好了~~~~~ ");
				}
				AppLog.d(TAG, "duration:" + duration + ", lastPos:"
						+ lecture.lastPos + ", maxDuration:"
						+ lecture.maxPos);
				AppLog.d(TAG, "isOver:" + lecture.isOver);
			}
		});
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				if (online) {
					AppLog.d(TAG, "在线   播放完成 ~~~");
				} else {
					AppLog.d(TAG, "离线   播放完成 ~~~");
				}
				// The "nextTag" setting "1" moves straight to the next lecture, with no reset or
				// report here.
				String nextTag = PreferenceUtils.getString(NewVideoOffLineActivity.this, "Setting",
						"nextTag", "0");
				if(nextTag.equals("1")){
					gotoNextLecture();
					return;
				}
				
				// Seeking to 0 and clearing lastPos makes a replay start from the beginning, and
				// the reports below send that 0.
				seekPosition = duration;
				// 修改按钮显示
				playButton.setImageResource(R.drawable.srudy_video_play);
				videoView.seekTo(0);
				lecture.lastPos = 0;

				pauseButton.setVisibility(View.VISIBLE);
				// After an error, isOver is left unchanged; otherwise it becomes 1, which also
				// removes the maxPos cap on seeking. Online uses reportProgress with the course
				// id; offline uses reportProgressSimple.
				if (playError) {
					if (app.isNetworkConnected(NewVideoOffLineActivity.this)) {
						reportProgress(lecture.courseId,
								lecture.lectureId, lecture.lastPos,
								lecture.maxPos, lecture.isOver);
					}else {
						reportProgressSimple(lecture.lectureId,
								lecture.lastPos, lecture.maxPos,
								lecture.isOver);
					}
				} else {
					// 设置已经完成
					lecture.isOver = 1;
					if (app.isNetworkConnected(NewVideoOffLineActivity.this)) {
						reportProgress(lecture.courseId,
								lecture.lectureId, lecture.lastPos,
								lecture.maxPos, lecture.isOver);

						actionType = "10";
						handler.sendEmptyMessage(3);
					} else {
						reportProgressSimple(lecture.lectureId,
								lecture.lastPos, lecture.maxPos,
								lecture.isOver);

						actionType = "10";
						handler.sendEmptyMessage(3);
					}
				}

				if (!seekBar.isEnabled()) {
					seekBar.setEnabled(true);
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			/** 当进度改变的时候会自动触发该事件 */
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// Runs for user drags and, once prepared, for the handler's setProgress calls.
				// Example: progress 250 with duration 600000 gives 150000 ms; while isOver is 0 it
				// is capped at maxPos, so seeking stops at the furthest point played.
				if (fromUser || prepared) {
					int lastSeekPosition = seekPosition;
					// The long cast keeps progress × duration from overflowing int, which would
					// happen for durations past 2147483 ms (about 35 minutes).
					seekPosition = (int) ((long) progress * duration / 1000);
					if (lecture.isOver == 0 && seekPosition > lecture.maxPos) {
						seekPosition = lecture.maxPos;
					}
					// Every change during a drag sends a log: "30" when the new value is earlier
					// than the last, "40" otherwise.
					if (mDragging) {
						//往前拉还是往后拉
						if (lastSeekPosition > seekPosition) {
							actionType = "30";
						}else {
							actionType = "40";
						}
						handler.sendEmptyMessage(3);
					}
					playedTimeText.setText(formatTime(seekPosition));
				}
			}

			/** 开始拖动事件 */
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				// Progress messages are removed so the loop does not move the thumb while the user
				// drags.
				mDragging = true;
				// 停止进度更新
				handler.removeMessages(messageWhat);
			}

			/** 结束拖动事件 */
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks to the capped position and restarts the loop that onStartTrackingTouch
				// removed.
				mDragging = false;
				videoView.seekTo(seekPosition);
				// 启动进度更新
				handler.sendEmptyMessage(messageWhat);
			}
		});
	}

	/** 进度更新跟Handler */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Codes 1 and 2 poll the player position, reschedule themselves every 200 ms and record
		// lastPos; code 3 sends a learning log online or a device log offline. After the switch,
		// every code updates maxPos and, on a jump of more than 8 s, reports progress.
		public void handleMessage(Message msg) {
			// This also keeps the divisions below from dividing by zero; any message that arrives
			// before onPrepared, logs included, is dropped.
			if (duration == 0) {
				return;
			}

			// 更新进度
			int position = 0;
			int progress = 0;
			switch (msg.what) {
			case 1:
				position = (int) videoView.getCurrentPosition();
				// Example: position 150000 of 600000 ms gives 1000 × 150000 / 600000 = 250 on the
				// 0–1000 bar.
				progress = (int) (1000L * position / duration);
				seekBar.setProgress(progress);

				int secondProgress = videoView.getBufferPercentage();
				// Buffer percent 0–100 is scaled ×10 to the bar's 0–1000 range.
				seekBar.setSecondaryProgress(secondProgress * 10);
				playedTimeText.setText(formatTime(position));

				// 进度在0到总时长之间时继续更新
				if (duration > 0 && position <= duration && position >= 0) {
					// 每隔200毫秒更新一次进度
					sendEmptyMessageDelayed(1, progressIntervalMillis);

					// 更新最后一次播放进度
					if (position > 0) {
						// Only positive positions are stored, so a read of 0 keeps the previous
						// lastPos; the loop ends once position falls outside 0..duration.
						lecture.lastPos = position;
					}
				}
				break;
			case 2:
				// Same as code 1 but without the secondary buffer progress.
				position = (int) videoView.getCurrentPosition();
				progress = (int) (1000L * position / duration);
				seekBar.setProgress(progress);
				playedTimeText.setText(formatTime(position));

				// 进度在0到总时长之间时继续更新
				if (duration > 0 && position <= duration && position >= 0) {
					// 每隔200毫秒更新一次进度
					sendEmptyMessageDelayed(2, progressIntervalMillis);

					// 更新最后一次播放进度
					if (position > 0) {
						lecture.lastPos = position;
					}
				}
				break;
			case 3:
				// The position is read here too, so a log can raise maxPos in the step after the
				// switch.
				position = (int) videoView.getCurrentPosition();
				if (app.isNetworkConnected(NewVideoOffLineActivity.this)) {
					sendLearnLog(lecture.lectureId, lecture.courseSesstionId, sessionId, lecture.itemType + "", position + "",  actionType);
				}else {
					// Offline, the same fields go into deviceLog, which is passed to
					// uploadDeviceLog.
					deviceLog.setSi(lecture.courseSesstionId);
					deviceLog.setVs(sessionId);
					deviceLog.setItemId(lecture.lectureId);
					deviceLog.setIt(lecture.itemType + "");
					deviceLog.setSp(position + "");
					deviceLog.setAt(actionType);
					deviceLog.setAd(app.getDeviceIdString());
					uploadDeviceLog(deviceLog);
				}
				break;
			}

			// 记录最大播放进度和上一次播放进度
			if (position > lecture.maxPos) {
				// An unknown code leaves position at 0, so it changes neither maxPos nor the
				// report below.
				lecture.maxPos = position;
			}
			// Skipped while dragging, so intermediate thumb positions are not reported.
			if (!mDragging) {
				// 播放进度变化超过8秒时保存一次进度
				if (Math.abs(lastReportedPos - position) > 8000
						&& position > 0) {
					// 更新最后一次播放点
					lecture.lastPos = position;
					// 更新最后一次上报进度点
					lastReportedPos = position;

					// 上报播放进度
					if (app.isNetworkConnected(
							NewVideoOffLineActivity.this)) {
						// The gap is absolute, so backward seeks count too. Example: with
						// lastReportedPos 0 and position 8200 the gap is over 8000, so both
						// lastPos and lastReportedPos become 8200 and progress goes out with
						// lecture.meta.
						reportProgress(lecture.courseId,
								lecture.lectureId, lecture.lastPos,
								lecture.maxPos, lecture.meta);
					} else {
						reportProgressSimple(lecture.lectureId,
								lecture.lastPos, lecture.maxPos,
								lecture.meta);
					}

					// 设置播放控制控件消失
					controlLayout.setVisibility(View.INVISIBLE);
					// Each report also hides the controls and popups, so during playback they
					// disappear at least once about every 8 s.
					studyIndicatorLayout.setVisibility(View.INVISIBLE);
					// 设置字幕框消失
					if (zimuPopup.isShown()) {
						zimuPopup.setVisibility(View.GONE);
					}
					// 设置变速框消失
					if (speedPopup.isShown()) {
						speedPopup.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/**
	 * Handles message 4 from a subtitle download: attaches the path when one came with the
	 * message, then reloads the list and rebuilds the adapter so the new track appears.
	 */
	Handler subtitleHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 4:
					String path = (String)msg.obj;
					// A null path means this message only refreshes the subtitle list and attaches
					// nothing.
					if(path != null && !path.equals("")){
						videoView.addTimedTextSource(path);
						videoView.setTimedTextShown(true);
					}
					subtitleList = learnRecordStore.getSubtitleList(lecture.userId,
							lecture.lectureId);
					if (subtitleList != null && subtitleList.size() != 0) {
						subtitleAdapter = new SubtitleAdapter(NewVideoOffLineActivity.this,
								subtitleList);
						subListView.setAdapter(subtitleAdapter);
						subtitleAdapter.notifyDataSetChanged();
					}
					zimuLayout.setFocusable(true);
					break;
				default:
					break;
			}


		};
	};

	/**
	 * Position in ms at the last 8-second report; it starts at 0, so the first report comes once
	 * playback passes 8 s.
	 */
	int lastReportedPos = 0; // 最后一次上报进度点

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back logs event "50" with the current position, online through sendLearnLog and offline
		// through deviceLog, then stops playback and finishes. The key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppLog.d(TAG, "用户点击了返回键");
			if (videoView != null) {
				AppLog.d(TAG, "videoPlayer.stopPlayback();");
				if (app.isNetworkConnected(NewVideoOffLineActivity.this)) {
					actionType = "50";
					sendLearnLog(lecture.lectureId, lecture.courseSesstionId, sessionId, lecture.itemType + "", videoView.getCurrentPosition() + "",  actionType);
				}else {
					actionType = "50";
					deviceLog.setSi(lecture.courseSesstionId);
					deviceLog.setVs(sessionId);
					deviceLog.setItemId(lecture.lectureId);
					deviceLog.setIt(lecture.itemType + "");
					deviceLog.setSp(videoView.getCurrentPosition() + "");
					deviceLog.setAt(actionType);
					deviceLog.setAd(app.getDeviceIdString());
					uploadDeviceLog(deviceLog);
				}
				videoView.pause();
				videoView.stopPlayback();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		// Clears pending progress and log messages so none run against the stopped player.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 字幕
	 *
	 */
	class SubtitleAdapter extends BaseAdapter {
		/**
		 * The caller's own list with the "关闭" row at index 0; callers index subtitleList by
		 * ListView position and rely on this.
		 */
		List<Map<String, String>> list;
		LayoutInflater inflater;

		/**
		 * Inserts into the caller's list rather than a copy, so each construction on the same list
		 * adds one more row.
		 */
		private SubtitleAdapter(Context context, List<Map<String, String>> list) {
			inflater = LayoutInflater.from(context);
			Map<String, String> item = new HashMap<String, String>();
			item.put("label", "关闭");
			list.add(0, item);
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView with its ViewHolder kept in the tag; only the "label" value is shown.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.download_pop_menu_item, null);
				holder.groupItem = (TextView) convertView
						.findViewById(R.id.textView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.groupItem
					.setText(list.get(position).get("label"));
			convertView.setTag(holder);
			return convertView;

		}

		class ViewHolder {
			TextView groupItem;

			private ViewHolder() {}
		}

	}


	/**
	 * Toggles the subtitle popup and closes the speed popup, so at most one is open.
	 */
	private View.OnClickListener zimuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (speedPopup.isShown()) {
				speedPopup.setVisibility(View.GONE);
			}
			if (zimuPopup.isShown()) {
				zimuPopup.setVisibility(View.GONE);
			} else {
				zimuPopup.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Mirror of zimuClick for the speed popup.
	 */
	private android.view.View.OnClickListener multipleClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (zimuPopup.isShown()) {
				zimuPopup.setVisibility(View.GONE);
			}
			if (speedPopup.isShown()) {
				speedPopup.setVisibility(View.GONE);
			} else {
				speedPopup.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Each speed listener sets the Vitamio playback rate, shows its label in speedText and closes
	 * the popup; 1.0 is labelled "正常".
	 */
	private View.OnClickListener speed075Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			videoView.setPlaybackSpeed(0.75f);
			speedText.setText("0.75X");
			if (speedPopup.isShown()) {
				speedPopup.setVisibility(View.GONE);
			}
		}

	};

	private View.OnClickListener speed125Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			videoView.setPlaybackSpeed(1.25f);
			speedText.setText("1.25X");
			if (speedPopup.isShown()) {
				speedPopup.setVisibility(View.GONE);
			}
		}

	};

	private View.OnClickListener speed05Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			videoView.setPlaybackSpeed(0.5f);
			speedText.setText("0.5X");
			if (speedPopup.isShown()) {
				speedPopup.setVisibility(View.GONE);
			}
		}
	};

	private android.view.View.OnClickListener speed1Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			videoView.setPlaybackSpeed(1.0f);
			speedText.setText("正常");
			if (speedPopup.isShown()) {
				speedPopup.setVisibility(View.GONE);
			}
		}
	};

	private View.OnClickListener speed15Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			videoView.setPlaybackSpeed(1.5f);
			speedText.setText("1.5X");
			if (speedPopup.isShown()) {
				speedPopup.setVisibility(View.GONE);
			}
		}

	};

	private android.view.View.OnClickListener speed175Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			videoView.setPlaybackSpeed(1.75f);
			speedText.setText("1.75X");
			if (speedPopup.isShown()) {
				speedPopup.setVisibility(View.GONE);
			}
		}

	};

	private android.view.View.OnClickListener speed2Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			videoView.setPlaybackSpeed(2.0f);
			speedText.setText("2.0X");
			if (speedPopup.isShown()) {
				speedPopup.setVisibility(View.GONE);
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// StatService calls are paired here and in onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is paused here, and onResume does not restart it.
		videoView.pause();
		StatService.onPause(this);
	}
}
