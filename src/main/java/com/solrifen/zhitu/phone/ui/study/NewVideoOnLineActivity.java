/*
 * Plays one lecture video in a Vitamio VideoView, either from a finished local download or from a
 * network URL, and keeps the lecture's learning progress current while it plays. onCreate calls
 * initViews, which wires the controls and then calls loadSources. loadSources picks the source,
 * loads or downloads subtitle files and calls setupPlayer to attach the player listeners. Once the
 * video is prepared, progressHandler ticks every 100 ms to move the seek bar, record lastPos and
 * maxPos, show the matching subtitle cue and report progress, and its message 3 sends a learning
 * log tagged with the current playState. The lecture object, the cue map and playState are shared
 * by the listeners, both handlers and playNextLecture, which re-runs initViews for the next video
 * in the app's playlist.
 */
package com.solrifen.zhitu.phone.ui.study;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.solrifen.zhitu.phone.entity.course.Lecture;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.Log;
import io.vov.vitamio.widget.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import unnamed.AppLog;
import unnamed.UrlUtils;
import unnamed.PreferenceUtils;
import unnamed.SubtitleCue;
import unnamed.ApiUrls;

/**
 * 在线  本地  视频播放
 */
@SuppressLint("HandlerLeak")
public class NewVideoOnLineActivity extends StudyBaseActivity {
	private VideoView videoView;
	private RelativeLayout videoContainer;
	private RelativeLayout controlLayout;

	private ImageButton playButton;
	private Button pauseButton;
	private SeekBar seekBar;
	private TextView playedTimeText;
	private TextView durationText;
	/**
	 * Target position in milliseconds. The seek bar listener sets it from the bar, the play/pause
	 * button from the player, and completion sets it to the duration; onStopTrackingTouch seeks to
	 * it.
	 */
	private int seekTarget;                  // seekbar 到达的值
	private RelativeLayout subtitleToggleLayout; // 字幕切换
	private TextView subtitleLabel;  // 字幕显示
	private TextView subtitleTextView;       // 字幕   内容
	private LinearLayout subtitlePopup;      // 字幕pop布局
	private ListView subtitleList;           // 字幕列表
	/**
	 * Each entry is a map with "label" and "path". Once a SubtitleAdapter is built, index 0 is the
	 * "关闭" entry it inserts, so stored subtitles start at index 1.
	 */
	private List<Map<String, String>> subtitleItems;  // 字幕集合

	private RelativeLayout multipleToggleLayout; // 倍数切换
	private TextView speedText;                       // 倍数文本显示
	private LinearLayout speedPopup;         // 倍数pop布局
	private RelativeLayout speed20Layout;
	private RelativeLayout speed175Layout;
	private RelativeLayout speed15Layout;
	private RelativeLayout speed125Layout;
	private RelativeLayout speed10Layout;
	private RelativeLayout speed075Layout;
	private RelativeLayout speed05Layout;

	/**
	 * Cues of the subtitle file last parsed by loadSubtitleFile, keyed 0, 1, 2 in file order; the
	 * progress ticks scan them in key order.
	 */
	private TreeMap<Integer, SubtitleCue> subtitleCues;   // 字幕集合

	/**
	 * Video length in ms, set in onPrepared. While it is 0, progressHandler ignores every message,
	 * which also keeps the seek bar math from dividing by zero.
	 */
	private int duration;

	private SubtitleAdapter subtitleAdapter;

	private Button netSourceButton;          // 网络切换
	private LinearLayout netLayout;
	private Button campusNetButton;
	private Button publicNetButton;

	private String uid;
	private String vid;

	private final String TAG = "VideoActivity";
	/**
	 * Set in onPrepared and cleared on error. Until it is true, onProgressChanged ignores changes
	 * that did not come from the user.
	 */
	private boolean prepared = false;       // 判断视频是否准备好了
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch. While set, progress changes log a
	 * drag action and the 8 second progress report is skipped.
	 */
	private boolean mDragging;
	/**
	 * The tick multiplies this by 10 to match the seek bar maximum of 1000, so the bar's progress
	 * is in tenths of a percent.
	 */
	private final int maxProgress = 100;    // 最大进度

	private boolean hasError = false;       // 是否有错误
	/**
	 * Action code sent with each message 3 log: "10" on start, resume or finish, "20" on pause,
	 * "30" or "40" while dragging back or forward, and "50" when leaving with the back key.
	 */
	private String playState = "";          // 播放动作类型
	/**
	 * Replaced with a new UUID in each initViews, so every lecture played in this screen logs
	 * under its own session id.
	 */
	private String sessionId = "";          // 播放会话id
	private boolean needsReset = false;

	/**
	 * Position in ms at the last progress report. The tick reports again only when the position
	 * has moved more than 8000 ms from it, in either direction.
	 */
	int lastSavedPos = 0;                   // 最后一次播放位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the Vitamio check fails, onCreate stops here and no view is set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		// Keeps the screen on while this screen is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video);

		initViews();
	}

	/**
	 * Resets the per-video state and binds every view and listener. playNextLecture calls it again
	 * to switch lectures in place, so each step here must work when run a second time.
	 */
	private void initViews() {

		needsReset = false;
		playState = "";
		sessionId = UUID.randomUUID().toString();
		// Drops the previous lecture's cues so they are not matched against the next video before
		// a new file is loaded.
		if (subtitleCues != null) {
			subtitleCues.clear();
		}

		initStudyViews();    // 初始化学习通用页面

		// 设置上一个  下一个 为false
		findViewById(R.id.last_btn).setClickable(false);
		findViewById(R.id.next_btn).setClickable(false);

		subtitleToggleLayout = (RelativeLayout) findViewById(R.id.mediacontroller_zimulayout);
		// The subtitle toggle starts unfocusable; loadSources and subtitleHandler make it
		// focusable once a subtitle list exists.
		subtitleToggleLayout.setOnClickListener(subtitleToggleListener);
		subtitleToggleLayout.setFocusable(false);

		multipleToggleLayout = (RelativeLayout) findViewById(R.id.mediacontroller_multiplelayout);
		multipleToggleLayout.setOnClickListener(multipleToggleListener);

		subtitleTextView = (TextView) findViewById(R.id.textsub);
		subtitleTextView.setVisibility(View.VISIBLE);

		subtitlePopup = (LinearLayout) findViewById(R.id.popup_view_cont);
		subtitleList = (ListView) findViewById(R.id.sublistView);
		// Position 0 is the "关闭" entry the adapter prepends, so it hides the subtitle line. Any
		// other row loads its file only when its label differs from the one shown, so the same
		// file is not parsed again.
		subtitleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					subtitleTextView.setVisibility(View.GONE);
					subtitleLabel.setText("关闭");
				} else if (subtitleItems != null && subtitleItems.size() != 0) {
					subtitleTextView.setVisibility(View.VISIBLE);
					if (!subtitleLabel.getText().equals(subtitleItems.get(position).get("label"))) {
						loadSubtitleFile(subtitleItems.get(position).get("path"));
						subtitleLabel.setText(subtitleItems.get(position).get("label"));
					}
				}
				if (subtitlePopup.isShown()) {
					subtitlePopup.setVisibility(View.GONE);
				}
			}
		});

		// The speed rows are not in speed order: layout_multiple1 to 7 map to 2.0X, 1.75X, 1.5X,
		// 1.0X, 0.5X, 0.75X and 1.25X.
		speedPopup = (LinearLayout) findViewById(R.id.popup_view_multiple);
		speed075Layout = (RelativeLayout) findViewById(R.id.layout_multiple6);
		this.speed075Layout.setOnClickListener(this.speed075Listener);
		speed125Layout = (RelativeLayout) findViewById(R.id.layout_multiple7);
		this.speed125Layout.setOnClickListener(this.speed125Listener);
		speed05Layout = (RelativeLayout) findViewById(R.id.layout_multiple5);
		this.speed05Layout.setOnClickListener(this.speed05Listener);
		speed10Layout = (RelativeLayout) findViewById(R.id.layout_multiple4);
		this.speed10Layout.setOnClickListener(this.speed10Listener);
		speed15Layout = (RelativeLayout) findViewById(R.id.layout_multiple3);
		this.speed15Layout.setOnClickListener(this.speed15Listener);
		speed175Layout = (RelativeLayout) findViewById(R.id.layout_multiple2);
		this.speed175Layout.setOnClickListener(this.speed175Listener);
		speed20Layout = (RelativeLayout) findViewById(R.id.layout_multiple1);
		speed20Layout.setOnClickListener(this.speed20Listener);
		speedText = (TextView) findViewById(R.id.mediacontroller_multiple);
		speedText.setText("倍速");
		subtitleLabel = (TextView) findViewById(R.id.mediacontroller_zimu);
		//暂停
		pauseButton = (Button) findViewById(R.id.video_pause_btn);

		//视频视图
		videoView = (VideoView) findViewById(R.id.onlie_videoview);
		//字幕
		videoView.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
			@Override
			public void onTimedTextUpdate(byte[] pixels, int width, int height) {

			}

			@Override
			public void onTimedText(String text) {
				// Text timed by the player goes to the same view the cue map writes to, so
				// whichever sets it last is shown.
				subtitleTextView.setText(text);
			}
		});

		controlLayout = (RelativeLayout) findViewById(R.id.video_control_lt);
		playButton = (ImageButton) findViewById(R.id.video_play_btn);
		seekBar = (SeekBar) findViewById(R.id.video_pb_seekbar);
		durationText = (TextView) findViewById(R.id.video_duration);
		playedTimeText = (TextView) findViewById(R.id.video_hasplayed_time);
		// The bar runs from 0 to 1000. The tick and onProgressChanged both convert between this
		// range and milliseconds using duration.
		seekBar.setMax(1000);
		// 视频布局
		videoContainer = (RelativeLayout) findViewById(R.id.video_layout);

		// Tapping the video toggles the controls and study indicator. Hiding them also hides the
		// network choice, and either way both popups close.
		videoContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controlLayout.getVisibility() == View.VISIBLE) {
					controlLayout.setVisibility(View.INVISIBLE);
					studyIndicatorLayout.setVisibility(View.INVISIBLE);
					netLayout.setVisibility(View.INVISIBLE);
				} else {
					controlLayout.setVisibility(View.VISIBLE);
					studyIndicatorLayout.setVisibility(View.VISIBLE);
				}
				subtitlePopup.setVisibility(View.GONE);
				speedPopup.setVisibility(View.GONE);
			}
		});

		netSourceButton = (Button) findViewById(R.id.net_source_btn);
		netLayout = (LinearLayout) findViewById(R.id.net_layout);
		campusNetButton = (Button) findViewById(R.id.xiaonei);
		publicNetButton = (Button) findViewById(R.id.gongwang);

		netSourceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netLayout.setVisibility(View.VISIBLE);
			}
		});

		// The campus source is lecture.url. It switches only while the public source is active;
		// onPublicNet starts false, so before any public switch a tap only checks that the URL is
		// present.
		campusNetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UrlUtils.isEmpty(lecture.url)) {
					Toast.makeText(NewVideoOnLineActivity.this, "对不起，该视频没有部署在校内网络", Toast.LENGTH_SHORT).show();
					netLayout.setVisibility(View.INVISIBLE);
				} else {
					if (onPublicNet) {            // 当前为公网  则切换到校内网络播放
						videoView.pause();
						netSourceButton.setText("校内");
						netLayout.setVisibility(View.INVISIBLE);
						Uri uri = Uri.parse(lecture.url);
						AppLog.d(TAG, "切换到校内    Uri: " + uri);
						// setVideoURI prepares the player again, so onPrepared runs again and
						// resumes from lecture.lastPos, which the tick kept current.
						videoView.setVideoURI(uri);
						onPublicNet = false;    // 当前为校内网络
					}
				}
			}
		});

		publicNetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The public source URL is built from uid and vid on the bokecc file path, and is
				// used only when the campus source is active.
				if (!onPublicNet) {
					videoView.pause();
					netSourceButton.setText("公网");
					netLayout.setVisibility(View.INVISIBLE);
					// 生成URI
					Uri uri = Uri.parse("http://union.bokecc.com/file/" + uid + "/" + vid + ".mp4");
					AppLog.d(TAG, "公网    Uri: " + uri);
					videoView.setVideoURI(uri);
					onPublicNet = true;
				}
			}
		});

		// A lecture with status 3 gets its views bound but no source, subtitles or player
		// listeners.
		if (lecture.status != 3) {  // 状态为3时不加载视频
			loadSources();
		}
	}

	/**
	 * Takes the offline branch only when downStatus is 3 and the file at filePath exists;
	 * otherwise it streams lecture.url. Both branches fill the subtitle list and load subList
	 * entry 0 into the cue map.
	 */
	private void loadSources() {

		// Starting from 0 means the first tick with a large position reports at once. For example,
		// resuming at 300000 gives |0 - 300000| > 8000, so a report is sent on the first tick.
		lastSavedPos = 0;

		// 视频已下载且本地文件存在  播放离线缓存
		if (lecture.downStatus == 3 && new File(lecture.filePath).exists()) {
			AppLog.d(TAG, "视频 走 离线 -----------------");
			// A local file needs no loading wait, so previous and next are enabled now; online
			// playback enables them in onPrepared.
			findViewById(R.id.last_btn).setClickable(true);
			findViewById(R.id.next_btn).setClickable(true);

			if (lecture.subList != null && lecture.subList.size() != 0) {
				for (int i = 0; i < lecture.subList.size(); i++) {
					final String code = lecture.subList.get(i).get("code");
					// An empty path means no file has been cached for this subtitle code.
					String subPath = learnRecordStore.getSubtitlePath(lecture.userId, lecture.lectureId, code);
					// 离线 字幕信息已缓存
					if (!"".equals(subPath)) {
						if (i == 0) {
							loadSubtitleFile(subPath);
						}
						// For each cached subtitle, the list is fetched again and a new adapter is
						// built. The adapter prepends "关闭", so get(1) below is the first stored
						// subtitle.
						subtitleItems = learnRecordStore.getSubtitleList(lecture.userId, lecture.lectureId);
						if (subtitleItems != null && subtitleItems.size() != 0) {
							// 设置adapter
							subtitleAdapter = new SubtitleAdapter(this);
							subtitleList.setAdapter(subtitleAdapter);
							// 有字幕信息  不禁用字幕click
							subtitleToggleLayout.setFocusable(true);
							// Unlike the online branch, this also restores clickability that a
							// "无字幕" case may have removed.
							subtitleToggleLayout.setClickable(true);
							// 显示第一个item
							subtitleLabel.setText(subtitleItems.get(1).get("label"));
						}

					} else if (i == 0) {    // a later missing one keeps what a cached one showed
						subtitleLabel.setText("无字幕");
						subtitleToggleLayout.setClickable(false);
					}
				}
			} else {
				subtitleLabel.setText("无字幕");
				subtitleToggleLayout.setClickable(false);
			}

			// Here the path is set before setupPlayer attaches the listeners, and start is called
			// at once; onPrepared still starts the video and seeks to lastPos once the player is
			// ready.
			videoView.setVideoPath(lecture.filePath);
			videoView.requestFocus();

			setupPlayer(false, 2);

			videoView.start();
		} else {  // 播放网络
			if (lecture.subList != null && lecture.subList.size() != 0) {
				for (int i = 0; i < lecture.subList.size(); i++) {
					final String code = lecture.subList.get(i).get("code");
					String fileName = lecture.subList.get(i).get("name");
					// Download target is cacheDir/lectureId/code/name, so each subtitle code of a
					// lecture gets its own folder.
					String filePath = ApiUrls.cacheDir + lecture.lectureId + "/" + code + "/" + fileName;
					String subPath = learnRecordStore.getSubtitlePath(lecture.userId, lecture.lectureId, code);
					if ("".equals(subPath)) {   // 字幕信息未缓存 缓存字幕信息
						final int index = i;    // 字幕信息为第多少个
						HttpUtils httpUtils = new HttpUtils();
						// xUtils downloads asynchronously; the two false flags turn off resuming
						// and auto-renaming of the target file.
						httpUtils.download(lecture.subList.get(i).get("url"), filePath, false, false, new RequestCallBack<File>() {
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								// 缓存 字幕文件 路径
								learnRecordStore.updateSubtitlePath(lecture.userId, lecture, code, responseInfo.result.getPath());
								// 字幕刷新
								Message msg = new Message();
								if (index == 0) {
									loadSubtitleFile(responseInfo.result.getPath());
								}
								msg.what = 4;
								// Storing the path above makes the next open of this lecture take
								// the cached branch. Message 4 rebuilds the subtitle list half a
								// second later.
								subtitleHandler.sendMessageDelayed(msg, 500);
							}

							@Override
							public void onFailure(HttpException e, String s) {
								// A failed download only logs. Its path stays unstored, so the
								// next open tries the download again.
								Log.e("1111", "1111");
							}
						});
					} else {  // 字幕信息之前已经缓存  读取字幕信息
						if (i == 0) {
							loadSubtitleFile(subPath);
						}
						subtitleItems = learnRecordStore.getSubtitleList(lecture.userId, lecture.lectureId);
						if (subtitleItems != null && subtitleItems.size() != 0) {
							// 设置adapter
							subtitleAdapter = new SubtitleAdapter(this);
							subtitleList.setAdapter(subtitleAdapter);
							// 有字幕信息  不禁用字幕click
							subtitleToggleLayout.setFocusable(true);
							// 显示第一个item
							subtitleLabel.setText(subtitleItems.get(1).get("label"));
						}
					}
				}
			} else {
				subtitleLabel.setText("无字幕");
				subtitleToggleLayout.setClickable(false);
			}

			// The listeners and the spinner are attached before the path is set, so they are in
			// place when preparation finishes. With an empty URL only a toast appears and nothing
			// plays.
			if (!UrlUtils.isEmpty(lecture.url)) {
				setupPlayer(true, 1);
				videoView.setVideoPath(lecture.url);
				videoView.requestFocus();
			} else {
				Toast.makeText(this, "视频地址有误", Toast.LENGTH_SHORT).show();
			}
		}

	}


	/**
	 * online controls spinner handling. playMode is the progressHandler tick code: 1 online, which
	 * also shows buffering, or 2 offline. Both play buttons get a listener with that code, so
	 * pausing removes the tick that is running.
	 */
	private void setupPlayer(final boolean online, final int playMode) {
		playButton.setOnClickListener(new PlayPauseClickListener(playMode));
		pauseButton.setOnClickListener(new PlayPauseClickListener(playMode));

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// stopPlayback releases the player. Clearing prepared makes the seek bar ignore
				// non-user changes until the next prepare.
				videoView.stopPlayback();
				prepared = false;
				hasError = true;

				AppLog.d(TAG, "videoPlayer" + "   onError   " + "what:" + what + ", extra:"
						+ extra);

				if (online) {      // 在线播放错误   去掉加载动画
					View spinner = videoContainer.findViewWithTag("progressbar");
					if (spinner != null) {
						videoContainer.removeView(spinner);
					}
				}
				// Returning false leaves the error unhandled. hasError, cleared when a source
				// prepares again, lets the completion listener tell this path apart from a normal
				// finish.
				return false;
			}
		});

		// Other handlers find the spinner again by its "progressbar" tag, so whichever of
		// onPrepared, onError or onCompletion runs first removes it, and later ones find nothing.
		if (online) {    // 在线 显示 加载进度动画
			ProgressBar progressBar = new ProgressBar(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			progressBar.setTag("progressbar");
			videoContainer.addView(progressBar, params);
		}

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				if (online) {    // 移除动画
					View spinner = videoContainer.findViewWithTag("progressbar");
					if (spinner != null) {
						videoContainer.removeView(spinner);
						findViewById(R.id.last_btn).setClickable(true);
						findViewById(R.id.next_btn).setClickable(true);
					}
				}

				pauseButton.setVisibility(View.GONE);
				// Setting duration here is what lets progressHandler act; until now every message
				// returns at once.
				duration = (int) videoView.getDuration();
				durationText.setText("/" + formatTime(duration));
				// 如果视频时长 - 上次播放时间 小于1.5s 则从头开始播放
				if (duration - lecture.lastPos < 1500) {
					// For example, a duration of 600000 and a lastPos of 599000 give 1000 < 1500,
					// so play restarts from 0 instead of ending at once.
					lecture.lastPos = 0;    // 从头播放
				}

				// playState "10" and message 3 record the start of play in the learning log. The
				// tick is started with the mode's code (1 online, 2 offline).
				videoView.start();
				prepared = true;
				hasError = false;

				// Seeks after start; lastPos is 0 for a new or just-finished lecture.
				videoView.seekTo(lecture.lastPos);

				playButton.setImageResource(R.drawable.srudy_video_suspend);

				// Starts the 100 ms tick loop; each tick posts the next.
				progressHandler.sendEmptyMessage(playMode);

				playState = "10";
				progressHandler.sendEmptyMessage(3);

				if (online) {
					AppLog.d(TAG, "在线准备好了~~~~~ ");
				} else {
					AppLog.d(TAG, "离线准备好了~~~~~ ");
				}
				AppLog.d(TAG, "duration:" + duration + ", lastPos:" + lecture.lastPos + ", maxPos:" + lecture.maxPos);
				AppLog.d(TAG, "isOver:" + lecture.isOver);
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				if (online) {
					View spinner = videoContainer.findViewWithTag("progressbar");
					if (spinner != null) {
						videoContainer.removeView(spinner);
					}
				}

				if (online) {
					AppLog.d(TAG, "在线   播放完成 ~~~");
				} else {
					AppLog.d(TAG, "离线   播放完成 ~~~");
				}

				// The bar target goes to the end. lastPos 0 makes the next prepare start from the
				// beginning, and 0 is also the position reported below.
				seekTarget = duration;
				playButton.setImageResource(R.drawable.srudy_video_play);
				lecture.lastPos = 0;

				pauseButton.setVisibility(View.VISIBLE);

				// After an error, progress is reported with isOver unchanged. A normal finish
				// first marks the lecture over and then also logs "10". With a network,
				// reportProgress gets the courseId; otherwise reportProgressSimple is used.
				if (hasError) {   // 出错了
					if (app.isNetworkConnected(NewVideoOnLineActivity.this)) {
						reportProgress(lecture.courseId, lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.isOver);
					} else {
						reportProgressSimple(lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.isOver);
					}
				} else {
					lecture.isOver = 1;
					if (app.isNetworkConnected(NewVideoOnLineActivity.this)) {
						reportProgress(lecture.courseId, lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.isOver);
						playState = "10";
						progressHandler.sendEmptyMessage(3);
					} else {
						reportProgressSimple(lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.isOver);
						playState = "10";
						progressHandler.sendEmptyMessage(3);
					}
				}

				// 设置中 nextTag 为 "1" 时播放下一个
				if (PreferenceUtils.getString(NewVideoOnLineActivity.this, "Setting", "nextTag", "0").equals("1")) {
					// Runs when the "nextTag" value in the "Setting" preferences is "1" (default
					// "0"). Otherwise the seek bar is re-enabled so the finished video can be
					// scrubbed.
					playNextLecture();
				} else {
					if (!seekBar.isEnabled()) {
						seekBar.setEnabled(true);
					}
				}

			}
		});

		//seekbar的监听
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				// Before prepare, only user changes pass. After it, tick updates pass too, which
				// keeps seekTarget and the time label on the live position.
				if (!fromUser && !prepared) {
					return;
				}

				int oldTarget = seekTarget;
				// For example, duration 600000 and progress 500 give 300000 ms. If isOver is 0 and
				// maxPos is 120000, the target is capped at 120000, so an unfinished lecture
				// cannot be skipped past the furthest point reached. The long cast keeps duration
				// * 1000 from overflowing int for videos of about 36 minutes or more.
				seekTarget = (int) ((long) duration * progress / 1000);
				if (lecture.isOver == 0) {
					if (seekTarget > lecture.maxPos) {
						seekTarget = lecture.maxPos;
					}
				}

				// Each change during a drag sends a log: "30" when the thumb moved left, "40" when
				// it moved right or stayed.
				if(mDragging){
					if (oldTarget > seekTarget) {
						playState = "30";
					} else {
						playState = "40";
					}
					progressHandler.sendEmptyMessage(3);
				}

				playedTimeText.setText(formatTime(seekTarget));
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				mDragging = true;
				// Stops the tick so it does not pull the thumb back while the user drags.
				progressHandler.removeMessages(playMode);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mDragging = false;
				// Seeks to the target, which may be capped, then restarts the tick.
				videoView.seekTo(seekTarget);
				progressHandler.sendEmptyMessage(playMode);
			}
		});

	}


	/**
	 * Lists subtitleItems in the popup. The constructor inserts a "关闭" map at index 0 of that same
	 * list, so every index into subtitleItems after construction is shifted by one.
	 */
	class SubtitleAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		List<Map<String, String>> list;

		/**
		 * Needs subtitleItems to be non-null; every caller first checks that it is non-empty.
		 */
		private SubtitleAdapter(Context context) {
			inflater = LayoutInflater.from(context);

			Map<String, String> map = new HashMap<String, String>();
			map.put("label", "关闭");
			subtitleItems.add(0, map);
			list = subtitleItems;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Reuses a recycled row and its ViewHolder from the tag; a row is inflated only when
			// none is passed in.
			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.download_pop_menu_item, null);
				holder.groupItem = (TextView) v.findViewById(R.id.textView);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.groupItem.setText(list.get(position).get("label"));

			v.setTag(holder);
			return v;
		}

		class ViewHolder {
			TextView groupItem;
		}

	}

	/**
	 * 字幕切换
	 */
	private View.OnClickListener subtitleToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opening either popup closes the other first, so this listener and the speed toggle
			// never leave both visible.
			if (speedPopup.isShown()) {
				speedPopup.setVisibility(View.GONE);
			}
			if (subtitlePopup.isShown()) {
				subtitlePopup.setVisibility(View.GONE);
			} else {
				subtitlePopup.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 倍速切换
	 */
	private View.OnClickListener multipleToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Mirrors the subtitle toggle for the speed popup.
			if (subtitlePopup.isShown()) {
				subtitlePopup.setVisibility(View.GONE);
			}
			if (speedPopup.isShown()) {
				speedPopup.setVisibility(View.GONE);
			} else {
				speedPopup.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 2.0X
	 */
	private View.OnClickListener speed20Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Each speed listener sets the player speed, shows its label ("正常" for 1.0), and
			// closes the popup; initViews resets the label to "倍速".
			videoView.setPlaybackSpeed(2.0f);
			speedText.setText("2.0X");
			if (speedPopup.isShown())
				speedPopup.setVisibility(View.GONE);
		}
	};
	/**
	 * 1.75X
	 */
	private View.OnClickListener speed175Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			videoView.setPlaybackSpeed(1.75f);
			speedText.setText("1.75X");
			if (speedPopup.isShown())
				speedPopup.setVisibility(View.GONE);
		}
	};
	/**
	 * 1.5X
	 */
	private View.OnClickListener speed15Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			videoView.setPlaybackSpeed(1.5f);
			speedText.setText("1.5X");
			if (speedPopup.isShown())
				speedPopup.setVisibility(View.GONE);
		}
	};
	/**
	 * 1.25X
	 */
	private View.OnClickListener speed125Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			videoView.setPlaybackSpeed(1.25f);
			speedText.setText("1.25X");
			if (speedPopup.isShown())
				speedPopup.setVisibility(View.GONE);
		}
	};
	/**
	 * 1.0X
	 */
	private View.OnClickListener speed10Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			videoView.setPlaybackSpeed(1.0f);
			speedText.setText("正常");
			if (speedPopup.isShown())
				speedPopup.setVisibility(View.GONE);
		}
	};
	/**
	 * 0.75X
	 */
	private View.OnClickListener speed075Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			videoView.setPlaybackSpeed(.75f);
			speedText.setText("0.75X");
			if (speedPopup.isShown())
				speedPopup.setVisibility(View.GONE);
		}
	};
	/**
	 * 0.5X
	 */
	private View.OnClickListener speed05Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			videoView.setPlaybackSpeed(0.5f);
			speedText.setText("0.5X");
			if (speedPopup.isShown())
				speedPopup.setVisibility(View.GONE);
		}
	};

	/**
	 * messageWhat is the tick code passed in by setupPlayer.
	 */
	class PlayPauseClickListener implements View.OnClickListener {

		private int messageWhat;

		public PlayPauseClickListener(int messageWhat) {
			this.messageWhat = messageWhat;
		}

		@Override
		public void onClick(View view) {
			// Syncs the seek target with the live position before toggling.
			seekTarget = (int) videoView.getCurrentPosition();
			if (videoView.isPlaying()) {
				videoView.pause();
				pauseButton.setBackgroundResource(R.drawable.video_pause_btn_selector);
				pauseButton.setVisibility(View.VISIBLE);
				// Removing the tick on pause stops the bar and lastPos updates. On resume it is
				// posted again only if none is queued, so resuming does not start a second loop.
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

	/**
	 * 播放进度处理
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// No tick or log message is handled until onPrepared sets duration.
			if (duration == 0)
				return;

			int pos = 0;

			switch (msg.what) {
				case 1:
					pos = (int) videoView.getCurrentPosition();
					// For example, pos 30000 and duration 120000 give 30000 * 100 * 10 / 120000 =
					// 250 of 1000. The buffer percent times 10 is on the same 0 to 1000 scale.
					seekBar.setProgress((int) ((long) pos * maxProgress * 10 / duration));
					int percent = videoView.getBufferPercentage();
					seekBar.setSecondaryProgress(percent * 10);
					playedTimeText.setText(formatTime(pos));
					// The tick posts itself again only while the position is within 0..duration.
					// lastPos is updated only for positive positions, so reading 0 does not erase
					// the resume point.
					if (duration > 0 && pos <= duration && pos >= 0) {
						msg = obtainMessage(1);
						sendMessageDelayed(msg, 100);
						if (pos > 0) {
							lecture.lastPos = pos;
						}
					}

					if (subtitleCues != null) {
						// The first cue whose open interval contains pos wins. When none matches,
						// the previous text stays on screen.
						for (int lineNum : subtitleCues.keySet()) {
							SubtitleCue cue = subtitleCues.get(lineNum);
							if (pos > cue.getStartTime() && pos < cue.getEndTime()) {
								subtitleTextView.setText(cue.getContent());
								break;
							}
						}
					}
					break;
				// Same as case 1 but without buffer progress; this is the offline tick.
				case 2:
					pos = (int) videoView.getCurrentPosition();
					seekBar.setProgress((int) ((long) pos * maxProgress * 10 / duration));
					playedTimeText.setText(formatTime(pos));
					if (duration > 0 && pos <= duration && pos >= 0) {
						msg = obtainMessage(2);
						sendMessageDelayed(msg, 100);
						if (pos > 0) {
							lecture.lastPos = pos;
						}
					}
					if (subtitleCues != null) {
						for (int lineNum : subtitleCues.keySet()) {
							SubtitleCue cue = subtitleCues.get(lineNum);
							if (pos > cue.getStartTime() && pos < cue.getEndTime()) {
								subtitleTextView.setText(cue.getContent());
								break;
							}
						}
					}
					break;
				// Reads the live position and sends playState. With a network it goes through
				// sendLearnLog; otherwise the fields are set on deviceLog, which is passed to
				// uploadDeviceLog.
				case 3:   // 上传学习日志
					pos = (int) videoView.getCurrentPosition();
					if (app.isNetworkConnected(NewVideoOnLineActivity.this)) {    // 登陆了
						sendLearnLog(lecture.lectureId, lecture.courseSesstionId, sessionId, lecture.itemType + "",
								pos + "", playState);
					} else {
						deviceLog.setSi(lecture.courseSesstionId);
						deviceLog.setVs(sessionId);
						deviceLog.setItemId(lecture.lectureId);
						deviceLog.setIt(lecture.itemType + "");
						deviceLog.setSp(pos + "");
						deviceLog.setAt(playState);
						deviceLog.setAd(app.getDeviceIdString());
						uploadDeviceLog(deviceLog);
					}
					break;
			}

			// maxPos only grows; the seek cap in onProgressChanged and the status check below both
			// read it.
			if (pos > lecture.maxPos) {    // 当前播放位置大于原来的最大播放位置
				lecture.maxPos = pos;
			}
			// 播放位置变化超过8秒  更新一次服务器数据
			if (!mDragging && Math.abs(lastSavedPos - pos) > 8000 && pos > 0) {
				// For example, lastSavedPos 0 and pos 8100 give a report and set lastSavedPos to
				// 8100; the next report comes past 16100 or after a seek of more than 8 s either
				// way. Each report also hides the controls and both popups.
				lecture.lastPos = pos;
				lastSavedPos = pos;

				if (app.isNetworkConnected(NewVideoOnLineActivity.this)) {
					reportProgress(lecture.courseId, lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.meta);
				} else {
					reportProgressSimple(lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.meta);
				}

				controlLayout.setVisibility(View.INVISIBLE);
				studyIndicatorLayout.setVisibility(View.INVISIBLE);
				if (subtitlePopup.isShown()) {
					subtitlePopup.setVisibility(View.GONE);
				}
				if (speedPopup.isShown()) {
					speedPopup.setVisibility(View.GONE);
				}
			}
			// 总时长 - 最大播放时长 <= 60000
			if (lecture.meta - lecture.maxPos <= 60000 && lecture.status != 2) {
				// For example, meta 600000 and maxPos 540000 give 60000 <= 60000, so lecture and
				// lecture.rel get status 2. The status check keeps this from repeating.
				lecture.status = 2;
				lecture.rel.status = 2;
			}
		}
	};


	/**
	 * False until the public button switches the source; the campus button acts only while it is
	 * true.
	 */
	private boolean onPublicNet;
	/**
	 * 字幕刷新
	 */
	Handler subtitleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 4 comes from a finished subtitle download. The list is reloaded from the
			// store and the new adapter prepends "关闭", so get(1) is the first stored subtitle.
			switch (msg.what) {
				case 4:
					subtitleItems = learnRecordStore.getSubtitleList(lecture.userId, lecture.lectureId);
					if (subtitleItems != null && subtitleItems.size() != 0) {
						// 设置adapter
						subtitleAdapter = new SubtitleAdapter(NewVideoOnLineActivity.this);
						subtitleList.setAdapter(subtitleAdapter);

						subtitleAdapter.notifyDataSetChanged();

						subtitleLabel.setText(subtitleItems.get(1).get("label"));
					}
					// 有字幕信息  不禁用字幕click
					subtitleToggleLayout.setFocusable(true);
					break;
			}
		}
	};

	/**
	 * Back is always consumed. With a player, it logs "50" with the live position, stops playback
	 * and finishes; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The "50" log is sent with the current position before playback is stopped, because the
		// position is read from the player.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppLog.d(TAG, "用户点击了返回键");
			if (videoView != null) {
				AppLog.d(TAG, "videoPlayer.stopPlayback();");

				playState = "50";
				if (app.isNetworkConnected(NewVideoOnLineActivity.this)) {
					sendLearnLog(lecture.lectureId, lecture.courseSesstionId, sessionId, lecture.itemType + "",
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
		if (videoView != null) {
			videoView.stopPlayback();
		}
		// Drops pending ticks and logs so none touch the player or views after destruction.
		progressHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService page tracking is paired with the call in onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing stops playback when the screen leaves the foreground. The tick is not removed
		// and keeps reading the paused position.
		videoView.pause();
		StatService.onPause(this);
	}

	/**
	 * 播放下一个
	 */
	protected void playNextLecture() {
		// Moves the playlist index on by one. A video lecture plays in place, type 20 opens
		// PDFActivity, and any other entry is skipped by recursing. At the end of the list it
		// shows a toast and selects the current lecture again; each recursion adds one to the
		// index, so it always reaches the end.
		app.lecturePlaylist.currentIndex++;
		if (app.lecturePlaylist.currentIndex >= app.lecturePlaylist.list.size()) {
			Toast.makeText(this, "下面没有数据了~~", Toast.LENGTH_SHORT).show();
			app.lecturePlaylist.selectLecture(lecture);
		} else {
			String type = app.lecturePlaylist.getCurrentKey();
			if (type.contains("lecture")) {
				// lecture is replaced before initViews, so the listeners and loadSources read the
				// new lecture.
				lecture = app.lecturePlaylist.getCurrentLecture();
				Lecture nextLecture = app.lecturePlaylist.getCurrentLecture();
				if (nextLecture.itemType == 10) {
					if (nextLecture.downStatus == 3) {    // 已下载
						this.initViews();
					} else {
						this.initViews();
					}
				} else if (nextLecture.itemType == 20) {
					Intent intent = new Intent(this, PDFActivity.class);
					finish();
					startActivity(intent);
				} else {
					playNextLecture();
				}
			} else {
				playNextLecture();
			}

		}
	}

	/**
	 * 加载字幕
	 *
	 * @param path 字幕文件路径
	 */
	private void loadSubtitleFile(String path) {
		// Parses an SRT-style file into subtitleCues. Lines are joined with "@" until a blank
		// line, and then the block is split on "@" into a timing line and text lines.
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file returns before subtitleCues is replaced, so the previous cues stay in
			// use.
			return;
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		// The map is replaced before parsing. If an exception stops the loop, the cues parsed so
		// far stay in use.
		subtitleCues = new TreeMap<Integer, SubtitleCue>();
		String lineString;
		int i = 0;
		StringBuffer sb = new StringBuffer();
		try {
			while ((lineString = reader.readLine()) != null) {
				if (!(lineString.equals(""))) {
					sb.append(lineString).append("@");
				} else {
					String parts[] = sb.toString().split("@");

					// Blocks with fewer than two lines cannot hold both timing and text, so they
					// are skipped; an empty buffer from repeated blank lines splits into one part
					// and is skipped too.
					if (parts.length < 2) {
						sb.delete(0, sb.length());
						continue;
					}

					SubtitleCue cue = new SubtitleCue();
					// The timing line is the first part if it holds "-->". Otherwise it is the
					// second, which skips a leading cue number. Text lines follow the timing line.
					String timeLineString = parts[0].contains("-->") ? parts[0] : parts[1]; // 时间
					// For example, "00:01:02,500 --> 00:01:05,000" loses its spaces and splits
					// into "00:01:02,500" and "00:01:05,000".
					String times[] = timeLineString.replace(" ", "").split("-->");  // 时间以 --> 分解
					String startString[] = null;    // 开始时间
					String endString[] = null;      // 结束时间
					// Milliseconds may follow a comma or a dot. The separator is chosen from the
					// start time alone, and the end time is split the same way.
					if (times[0].contains(",")) {  // 是否有，  然后解出时分秒 毫秒
						startString = times[0].split(",");
						endString = times[1].split(",");
					} else if (times[0].contains(".")) {
						startString = times[0].split("\\.");
						endString = times[1].split("\\.");
					}
					String hhmmss[] = startString[0].split(":");  // 开始时间时分秒 数组
					String hhmmssend[] = endString[0].split(":");
					int hh = Integer.parseInt(hhmmss[0]);
					int mm = Integer.parseInt(hhmmss[1]);
					int ss = Integer.parseInt(hhmmss[2]);
					int mo = Integer.parseInt(startString[1]);
					int hhend = Integer.parseInt(hhmmssend[0]);
					int mmend = Integer.parseInt(hhmmssend[1]);
					int ssend = Integer.parseInt(hhmmssend[2]);
					int moend = Integer.parseInt(endString[1]);

					// For example, 00:01:02,500 gives (0*3600 + 1*60 + 2) * 1000 + 500 = 62500 ms,
					// and 00:01:05,000 gives 65000.
					int starttime = (hh * 3600 + mm * 60 + ss) * 1000 + mo;
					int endtime = (hhend * 3600 + mmend * 60 + ssend) * 1000 + moend;

					String contents = "";
					// Text starts right after the timing line. The lines are joined with "\n", and
					// the last newline is cut off below.
					for (int k = parts[0].contains("-->") ? 1 : 2; k < parts.length; k++) {
						contents += parts[k] + "\n";
					}

					contents = contents.substring(0, contents.length() - 1);

					cue.setStartTime(starttime);
					cue.setEndTime(endtime);
					cue.setContent(new String(contents.getBytes(), "UTF-8"));

					// Keys count only stored cues, so the map iterates in file order with no gaps.
					subtitleCues.put(i, cue);

					sb.delete(0, sb.length());
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
