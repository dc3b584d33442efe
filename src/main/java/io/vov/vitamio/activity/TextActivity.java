/*
 * Plays a fixed sample video in a Vitamio VideoView with a media controller, and shows subtitle
 * text in a TextView below it. If the Vitamio library check fails, onCreate returns before any
 * layout or listener is set up. Once the player is prepared, two .srt files on external storage
 * are attached, and each timed-text callback replaces the text view's content. A button toggles
 * the video between filling the layout and a 230-pixel strip at the top, and it requests the
 * matching screen orientation.
 */
package io.vov.vitamio.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrifen.mooc.jsfgxy.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;
import unnamed.ApiUrls;

public class TextActivity extends Activity {
    private EditText mEditText;
    private VideoView mVideoView;
    private RelativeLayout relayout1;
    private WebView webView;
    private TextView textView1;
    // The sample video on the app's server (the ApiUrls setting).
    private String path = java.net.URI.create(ApiUrls.baseUrl).resolve("/files/v/sample.mp4").toString();
    /**
     * fullscreen records which layout quanpin applied last; each call flips it.
     */
    private Button btn;private boolean fullscreen=false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // When the check fails, no content view is set and none of the view fields are assigned,
        // so nothing else in onCreate runs.
        if (!LibsChecker.checkVitamioLibs(this))
        	{
        	return;}
              setContentView(R.layout.videoview1);
            mVideoView = (VideoView) findViewById(R.id.surface_view);
  textView1 = (TextView)findViewById(R.id.textView1);
btn = (Button)findViewById(R.id.button2);
relayout1 = (RelativeLayout)findViewById(R.id.relayout1);
btn.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		quanpin();
	}
});
        if (path == "") {
            Toast.makeText(TextActivity.this, "Please edit VideoViewDemo Activity, and set path" + " variable to your media file URL/path", Toast.LENGTH_LONG).show();
            return;
        }else {
        	// The source is set and the controller attached before the listeners are registered.
        	// Preparation may still finish later, so the prepared listener must be in place before
        	// playback can begin.
        	mVideoView.setVideoPath(path);
        	mVideoView.setMediaController(new MediaController(this));
        	mVideoView.requestFocus();



        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            	// Playback is reset to normal speed, and the subtitle files are attached only
            	// after preparation. zi1.srt goes to the English setter and zi.srt to the China
            	// setter, both in the haodaxue folder of external storage, and then timed text is
            	// turned on.
            	mediaPlayer.setPlaybackSpeed(1.0f);
            	mVideoView.setEnglish_path(Environment.getExternalStorageDirectory().getPath()+"/haodaxue/zi1.srt");
            	mVideoView.setChina_path(Environment.getExternalStorageDirectory().getPath()+"/haodaxue/zi.srt");
            	mVideoView.setTimedTextShown(true);
            }
        });
        mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				
			}
		});
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        	@Override
			public void onCompletion(MediaPlayer mp) {
				
			}
		});
        // Only text subtitles are shown; bitmap subtitle updates are ignored.
        mVideoView.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

        	@Override
        	public void onTimedTextUpdate(byte[] pixels, int width, int height){
        	}
			@Override
			public void onTimedText(String text) {
				textView1.setText(text);
			}
		});
        }
    }

    
    /**
     * path is replaced even when the entered text is empty, but the player is only given a new
     * source when the text is non-empty.
     */
    public void startPlay(View view) {
        String newPath = mEditText.getText().toString();
        path = newPath;
        if (!TextUtils.isEmpty(newPath)) {
            mVideoView.setVideoPath(path);
        }
    }

    /**
     * Reloads whatever path currently holds, which is either the sample URL or the last entry from
     * startPlay.
     */
    public void openVideo(View view) {
        mVideoView.setVideoPath(path);
    }
    
    /**
     * Toggles between two layouts. The full layout uses MATCH_PARENT in both directions and aligns
     * the view to all four parent edges. The normal layout is 230 pixels high (layout params take
     * pixels) and pinned to the top, left and right. An orientation change is requested only when
     * the screen is not already in the target orientation.
     */
    public void quanpin(){
        if(!fullscreen){//如果不是全屏时
          android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          mVideoView.setLayoutParams(layoutParams);
          fullscreen=true;
          if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
          {

                          //横屏
              this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
             }
        }else{
            android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 230);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mVideoView.setLayoutParams(layoutParams);
            fullscreen=false;
            if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
                {
                        //竖屏
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }


        }
    }
}
