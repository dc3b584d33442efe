/*
 * Plays a lecture video in a VideoView, using the downloaded local file when lecture.downStatus is
 * 3 and the file exists, and otherwise streaming lecture.url. A Handler runs a refresh loop
 * (message 1 for online, 2 for offline) that updates the seek bar and elapsed time every 200 ms
 * and records the position in lecture.lastPos. Message 3 sends one behaviour log with the current
 * actionType: "10" start or resume, "20" pause, "30" or "40" backward or forward drag; the back
 * key logs "50" directly. setupPlayer wires the buttons and the error, prepared, completion and
 * seek listeners, which share seekPosition, duration, prepared, mDragging and actionType. Progress
 * is reported once the position moves more than 8 seconds from the last report.
 */
package com.solrifen.zhitu.phone.ui.study;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.util.UUID;

import unnamed.AppLog;

/**
 * 视频播放（离线文件或在线地址）
 */
@SuppressLint("HandlerLeak")
public class VideoOffLineActivity extends StudyBaseActivity {

    private final String TAG = "VideoActivity";
    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView durationText;
    private TextView playedTimeText;
    private VideoView videoView;
    private Button pauseButton;
    /**
     * Target position in milliseconds; the seek bar computes it while dragging and applies it on
     * release, and play/pause clicks and completion also overwrite it.
     */
    private int seekPosition;
    private RelativeLayout controlLayout;
    private RelativeLayout videoLayout;
    /**
     * Set true in onPrepared and false on error; until it is true, onProgressChanged ignores
     * changes that did not come from the user.
     */
    private boolean prepared = false;
    /**
     * Position sent with the last progress report; starts at 0, so the first report comes once
     * playback passes 8 seconds.
     */
    int lastReportedPos;
    private final int progressIntervalMillis = 200;
    /**
     * 播放是否出错
     */
    private boolean playError = false;
    /**
     * True between the start and end of a touch on the seek bar; it suppresses periodic progress
     * reports and turns progress changes into seek logs.
     */
    private boolean mDragging;
    /**
     * Behaviour code read by message 3, so it is assigned just before each sendEmptyMessage(3).
     */
    private String actionType = "";
    /**
     * Milliseconds from the VideoView, known only after onPrepared; while it is 0 the handler
     * drops every message.
     */
    private int duration;
    /**
     * Being static, each onCreate replaces it with a new hyphen-free UUID for all instances,
     * grouping one viewing's behaviour logs.
     */
    private static String sessionId;//行为会话ID
    // 刷新播放进度并上报学习行为
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos = 0;
            // Guards the divisions by duration below; messages arriving before preparation are
            // dropped, not rescheduled.
            if (duration == 0) {
                return;
            }
            switch (msg.what) {
                case 1:
                    pos = videoView.getCurrentPosition();
                    // The seek bar max is 1000, so progress is per mille: pos 30000 of duration
                    // 120000 gives 250; the long multiply avoids int overflow on long videos.
                    int progress = (int) (1000L * pos / duration);
                    seekBar.setProgress(progress);
                    int percent = videoView.getBufferPercentage();
                    // Buffer percentage 0 to 100 is scaled by 10 to fit the 0 to 1000 range; only
                    // the online loop shows it.
                    seekBar.setSecondaryProgress(percent * 10);
                    playedTimeText.setText(formatTime(pos));
                    // The loop reschedules itself only while the position lies within 0 to
                    // duration; otherwise it stops until a play click or seek release restarts it.
                    if (duration > 0 && pos <= duration && pos >= 0) {
                        sendEmptyMessageDelayed(1, progressIntervalMillis);
                        if (pos > 0) {
                            lecture.lastPos = pos;//记录本次播放的位置
                        }
                    }
                    break;
                // Offline loop: same as case 1 but without buffer progress.
                case 2:
                    pos = videoView.getCurrentPosition();
                    progress = (int) (1000L * pos / duration);
                    seekBar.setProgress(progress);
                    playedTimeText.setText(formatTime(pos));
                    if (duration > 0 && pos <= duration && pos >= 0) {
                        sendEmptyMessageDelayed(2, progressIntervalMillis);
                        if (pos > 0) {
                            lecture.lastPos = pos;//记录本次播放的位置
                        }
                    }
                    break;
                // One-shot log, not rescheduled; its position still feeds the maxPos and
                // progress-report checks below.
                case 3:
                    pos = videoView.getCurrentPosition();
                    if (app.isNetworkConnected(VideoOffLineActivity.this)) {
                        // 上传行为日志
                        sendLearnLog(lecture.lectureId, lecture.courseSesstionId, sessionId, lecture.itemType + "", pos + "", actionType);
                    }else{
                        // Without a network the shared deviceLog object is refilled with the same
                        // values sendLearnLog would get, plus the device id.
                        deviceLog.setSi(lecture.courseSesstionId);
                        deviceLog.setVs(sessionId);
                        deviceLog.setItemId(lecture.lectureId);
                        deviceLog.setIt(lecture.itemType + "");
                        deviceLog.setSp(pos + "");
                        deviceLog.setAt(actionType);
                        deviceLog.setAd(app.getDeviceIdString());
                        uploadDeviceLog(deviceLog);
                    }
                    break;
            }
            // maxPos is the furthest point reached; seeking beyond it is blocked until the lecture
            // is over.
            if (pos > lecture.maxPos) {
                lecture.maxPos = pos;
            }
            // Example: lastReportedPos 0 and pos 8200 differ by 8200, more than 8000, so progress
            // is reported and lastReportedPos becomes 8200; the next report needs pos above 16200
            // or below 200. Each report also hides the controls.
            if (!mDragging && Math.abs(lastReportedPos - pos) > 8000 && pos > 0) {
                lecture.lastPos = pos;
                lastReportedPos = pos;
                if (app.isNetworkConnected(VideoOffLineActivity.this)) {
                    // 上传视频进度
                    reportProgress(lecture.courseId, lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.meta);
                } else {
                    // The offline variant takes the same values without courseId.
                    reportProgressSimple(lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.meta);
                }
                controlLayout.setVisibility(View.INVISIBLE);
                studyIndicatorLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.offvideo);
        // A fresh id per activity creation separates this viewing's logs from earlier ones.
        sessionId = UUID.randomUUID().toString().replace("-", "");
        initViews();
        app.addActivity(VideoOffLineActivity.this);
    }

    private void initViews() {
        initStudyViews();
        // Previous/next stay unclickable until a source is chosen: offline playback enables them
        // at once, online playback after preparation.
        findViewById(R.id.last_btn).setClickable(false);
        findViewById(R.id.next_btn).setClickable(false);
        pauseButton = (Button) findViewById(R.id.video_pause_btn);
        videoView = (VideoView) findViewById(R.id.offlie_videoview);
        controlLayout = (RelativeLayout) findViewById(R.id.video_control_lt);
        playButton = (ImageButton) findViewById(R.id.video_play_btn);
        seekBar = (SeekBar) findViewById(R.id.video_pb_seekbar);
        durationText = (TextView) findViewById(R.id.video_duration);
        playedTimeText = (TextView) findViewById(R.id.video_hasplayed_time);

        seekBar.setMax(1000);
        videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        // Tapping the video toggles the controls and the study indicator together.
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
        // When lecture.status is 3 no video is loaded, so no player listeners are installed and
        // the handler is never started.
        if (lecture.status != 3) {// 初始化视频
            loadVideo();
        }
    }

    private void loadVideo() {
        AppLog.d(TAG,"VideoOffLineActivity 初始化参数 "
                +lecture.toPrint());
        AppLog.d(TAG,"VideoOffLineActivity 初始化参数  isOver:"+lecture.isOver);
        seekPosition = 0;
        // Both checks are needed: a finished download whose file is missing falls back to
        // streaming.
        if (lecture.downStatus == 3 && new File(lecture.filePath).exists()) {
            AppLog.d(TAG, "视频 走 离线 -----------------");
            // 播放离线文件
            findViewById(R.id.last_btn).setClickable(true);
            findViewById(R.id.next_btn).setClickable(true);
            videoView.setVideoPath(lecture.filePath);
            videoView.requestFocus();
            // Message id 2 selects the offline refresh loop; listeners are installed before start
            // so preparation is caught.
            setupPlayer(false, 2);
            videoView.start();
        } else {
            // 在线视频
            Uri uri = Uri.parse(lecture.url);
            AppLog.d(TAG,  "公网    Uri: " + uri);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            // Message id 1 selects the online loop, which also shows buffering.
            setupPlayer(true, 1);
            videoView.start();
        }

    }

    /**
     * @param online    是否是在线视频
     * @param messageId 通讯Handler的消息id
     */
    private void setupPlayer(final boolean online, final int messageId) {
        // Both buttons share the same toggle behaviour and the same loop id.
        playButton.setOnClickListener(new PlayPauseClickListener(messageId));
        pauseButton.setOnClickListener(new PlayPauseClickListener(messageId));
        videoView.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.stopPlayback();
                prepared = false;
                // playError makes a later completion report progress without marking the lecture
                // over.
                playError = true;
                AppLog.d("dev----->视频播放失败", what + "     ");
                new AlertDialog.Builder(VideoOffLineActivity.this).setTitle("对不起")
                        .setMessage("视频播放失败，请稍候重试!")
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                videoView.stopPlayback();
                                // Confirming the dialog closes the player.
                                finish();
                            }
                        }).setCancelable(true).show();
                return false;
            }
        });
        // Online playback shows a centred spinner tagged "progressbar", which onPrepared hides.
        if (online) {
            ProgressBar pb = new ProgressBar(this);
            LayoutParams pbRlParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pbRlParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            pb.setTag("progressbar");
            videoLayout.addView(pb, pbRlParams);
        }
        videoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (online) {
                    View v = videoLayout.findViewWithTag("progressbar");
                    if (v != null) {
                        v.setVisibility(View.INVISIBLE);
                        findViewById(R.id.last_btn).setClickable(true);
                        findViewById(R.id.next_btn).setClickable(true);
                    }
                }
                // Setting duration here unblocks the handler.
                duration = videoView.getDuration();

                durationText.setText(formatTime(duration));
                // Resuming too near the end restarts from zero: duration 600000 and lastPos 599000
                // differ by 1000, below 1500, so playback starts at 0.
                if (duration - lecture.lastPos < 1500) {
                    lecture.lastPos = 0;
                }
                videoView.start();
                prepared = true;
                videoView.seekTo(lecture.lastPos);
                playButton.setImageResource(R.drawable.srudy_video_suspend);
                // Starts the refresh loop, then logs a start action.
                handler.sendEmptyMessage(messageId);
                actionType = "10";
                handler.sendEmptyMessage(3);
                if (online) {
                    AppLog.d(TAG, "在线准备好了~~~~~ ");
                } else {
                    AppLog.d(TAG, "离线准备好了~~~~~ ");
                }
                AppLog.d(TAG, "duration:" + duration + ", lastPos:" + lecture.lastPos + ", maxDuration:" + lecture.maxPos);
                AppLog.d(TAG, "isOver:"+lecture.isOver);
            }
        });

        videoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (online) {
                    AppLog.d(TAG, "在线   播放完成 ~~~");
                } else {
                    AppLog.d(TAG, "离线   播放完成 ~~~");
                }
                // 判断是否连续播放, 连续播放
                if (app.autoPlayNext) {
                    gotoNextLecture();
                } else {
                    // 不连续播放
                    seekPosition = duration;
                    playButton.setImageResource(R.drawable.srudy_video_play);

                    videoView.seekTo(0);
                    // Resetting lastPos makes the next opening start from the beginning, and this
                    // 0 is the position reported.
                    lecture.lastPos = 0;
                    pauseButton.setVisibility(View.VISIBLE);
                    if (playError) {
                        if (app.isNetworkConnected(VideoOffLineActivity.this)) {
                            // 上传视频进度
                            reportProgress(lecture.courseId, lecture.lectureId, lecture.lastPos,
                                    lecture.maxPos, lecture.isOver);
                        } else {
                            reportProgressSimple(lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.isOver);
                        }
                    } else {
                        // Only a completion with no earlier error marks the lecture over, which
                        // also lifts the maxPos seek limit.
                        lecture.isOver = 1;
                        if (app.isNetworkConnected(VideoOffLineActivity.this)) {
                            // 上传视频进度
                            reportProgress(lecture.courseId, lecture.lectureId, lecture.lastPos, lecture.maxPos,
                                    lecture.isOver);
                            actionType = "10";
                            handler.sendEmptyMessage(3);
                        } else {
                            reportProgressSimple(lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.isOver);
                            actionType = "10";
                            handler.sendEmptyMessage(3);
                        }
                    }
                    if (!seekBar.isEnabled()) {
                        seekBar.setEnabled(true);
                    }
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromuser) {
                // After preparation, handler updates also pass through here, so seekPosition
                // follows playback even without dragging.
                if (!fromuser && !prepared) {
                    return;
                }
                int oldPos = seekPosition;
                // Example: duration 200000 and progress 500 give 100000; with isOver 0 and maxPos
                // 60000 it is clamped to 60000.
                seekPosition = (int) ((long) duration * progress / 1000);
                if (lecture.isOver == 0 && seekPosition > lecture.maxPos) {
                    seekPosition = lecture.maxPos;
                }
                // Each progress change during a drag sends its own log, "30" when moving back and
                // "40" when moving forward, compared with the previous seekPosition.
                if (mDragging) {
                    if (oldPos > seekPosition) {
                        actionType = "30";
                    } else {
                        actionType = "40";
                    }
                    handler.sendEmptyMessage(3);
                }
                playedTimeText.setText(formatTime(seekPosition));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                // Stops the refresh loop so it does not overwrite the bar while the user drags.
                handler.removeMessages(messageId);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                mDragging = false;
                // The seek is applied only on release, then the refresh loop restarts.
                videoView.seekTo(seekPosition);
                handler.sendEmptyMessage(messageId);
            }
        });
    }

    /**
     * 播放暂停监听器
     */
    class PlayPauseClickListener implements OnClickListener {
        /**
         * 1 or 2, choosing which refresh loop this button stops and restarts.
         */
        private int messageId;

        public PlayPauseClickListener(int messageId) {
            this.messageId = messageId;
        }

        @Override
        public void onClick(View view) {
            // Records where playback is before toggling.
            seekPosition = videoView.getCurrentPosition();
            // Pausing shows the overlay pause button, stops the refresh loop and logs "20".
            if (videoView.isPlaying()) {
                videoView.pause();
                pauseButton.setBackgroundResource(R.drawable.video_pause_btn_selector);
                pauseButton.setVisibility(View.VISIBLE);
                if (handler.hasMessages(messageId)) {
                    handler.removeMessages(messageId);
                }
                playButton.setImageResource(R.drawable.srudy_video_play);

                actionType = "20";
                handler.sendEmptyMessage(3);
            } else {
                pauseButton.setVisibility(View.GONE);
                videoView.start();
                actionType = "10";
                handler.sendEmptyMessage(3);
                // The guard keeps a single loop chain; a second chain would double the refresh
                // rate.
                if (!handler.hasMessages(messageId)) {
                    handler.sendEmptyMessage(messageId);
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
        // The back key logs "50" with the current position, online or as a device log, then stops
        // playback and finishes; the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键：上报行为后退出播放
            AppLog.d(TAG, "用户点击了返回键");
            if (videoView != null) {
                AppLog.d(TAG, "videoPlayer.stopPlayback();");
                if (app.isNetworkConnected(VideoOffLineActivity.this)) {
                    actionType = "50";
                    sendLearnLog(lecture.lectureId, lecture.courseSesstionId, sessionId, lecture.itemType + "", videoView.getCurrentPosition() + "", actionType);
                }else{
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
        // Clears every pending message so no refresh runs against the views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //baidu统计
        StatService.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the activity leaves the foreground.
        videoView.pause();
        // Pairs with StatService.onResume for page statistics.
        StatService.onPause(this);
    }


}
