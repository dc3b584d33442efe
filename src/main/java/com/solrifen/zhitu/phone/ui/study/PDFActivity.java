/*
 * Shows one lecture's PDF in a MuPDFReaderView and records reading progress as the user pages
 * through it. onCreate calls initViews, and unless lecture.status is 3 that calls loadDocument.
 * loadDocument opens the downloaded file or a finished cache file, or else starts
 * downloadDocument, whose background thread fetches the file into the cache path with an HTTP
 * range request. The thread reports back only through handler messages, because showDocument
 * builds views and must run on the main thread. showDocument keeps the opened MuPDFCore in the
 * core field, which onPageChanged and onDestroy also use, and each page change is sent on through
 * reportProgress or reportProgressSimple from StudyBaseActivity.
 */
package com.solrifen.zhitu.phone.ui.study;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.solrifen.mooc.jsfgxy.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.ApiUrls;
import unnamed.AppLog;
import unnamed.UserPrefs;

@SuppressLint({"HandlerLeak", "ShowToast"})
public class PDFActivity extends StudyBaseActivity {

	private final String TAG = "PDFActivity";
	private SharedPreferences preferences;
	private Context mContext;
	private MuPDFCore core;
	private MuPDFReaderView mDocView;
	
	private RelativeLayout pdfLayout;
	
	private TextView pageIndicator;
	private Toast pageToast;
	
	// Message codes for handler: the download thread sends showPdfWhat or loadErrorWhat, and
	// showDocument posts hideIndicatorWhat with a 3000 ms delay.
	private final int showPdfWhat = 1;
	private final int loadErrorWhat = 2;
	private final int hideIndicatorWhat = 3;
	
	Thread loadThread;
	// Created during field initialisation, so it is bound to the main thread that constructs the
	// activity, and handleMessage may touch views.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == showPdfWhat) {
				// Removes the progress bar that loadDocument added, then opens the cache path the
				// download thread set before sending the message.
				pdfLayout.removeAllViews();
				showDocument(lecture.cacheFilePath);
			}else if(what == loadErrorWhat){
				// The document could not be fetched: the progress bar goes and the user is told.
				pdfLayout.removeAllViews();
				Toast.makeText(mContext, "服务器或网络出现错误，请稍后再试~", Toast.LENGTH_SHORT).show();
			}else if(what == hideIndicatorWhat){
				if (studyIndicatorLayout.getVisibility() == View.VISIBLE) {
					studyIndicatorLayout.setVisibility(View.INVISIBLE);
				}
			};
		}
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.pdf);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Must follow setContentView and super.onCreate, because initStudyViews looks up views and
		// reads the lecture field set in StudyBaseActivity.onCreate.
		initViews();

		app.addActivity(this);
	}
	
	
	private void initViews() {
		initStudyViews();
		// Must come after initStudyViews, because setOnClickListener makes a view clickable again.
		// showDocument turns both buttons back on.
		findViewById(R.id.last_btn).setClickable(false);
		findViewById(R.id.next_btn).setClickable(false);
		pdfLayout = (RelativeLayout) findViewById(R.id.pdf_layout);
		
		if(lecture.status != 3){
			loadDocument();
		}
	}
	
	
	private void loadDocument() {

		// Checks sources in order: the downloaded file (downStatus 3 and file present), then a
		// finished cache file (cacheDownStatus 3 and file present), then a fresh or resumed
		// download.
		if(lecture.downStatus == 3 && new File(lecture.filePath).exists()){
			findViewById(R.id.last_btn).setClickable(true);
			findViewById(R.id.next_btn).setClickable(true);
			showDocument(lecture.filePath);
			return;
		}else {
			// A centred spinner that the handler clears on download success or failure.
			ProgressBar progressBar = new ProgressBar(this);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			pdfLayout.addView(progressBar, params);
			
			if (lecture.cacheDownStatus == 3 && new File(lecture.cacheFilePath).exists()) {
				showDocument(lecture.cacheFilePath);
			}else {
				downloadDocument();
			}
			
		}
	}

	// Returns null on any exception from the MuPDFCore constructor, and also stores the result in
	// core as a side effect.
	private MuPDFCore openFile(String path) {
		try {
			core = new MuPDFCore(mContext, path);
		} catch (Exception e) {
			AppLog.d(TAG, e.getMessage());
			return null;
		}
		return core;
	}

	private void showDocument(String path) {
		findViewById(R.id.last_btn).setClickable(true);
		findViewById(R.id.next_btn).setClickable(true);
		// Undoes percent-escapes in the path, so for example "%20" becomes a space.
		path = Uri.decode(path);
		core = openFile(path);
		// A core with zero pages is dropped, so it falls into the error branch together with a
		// null core or a page count of -1.
		if(core != null && core.countPages()==0) {
			core = null;
		}

		if (core == null || core.countPages() == 0|| core.countPages() == -1) {
			AppLog.d(TAG, "Document Not Opening");
			showOpenError();
		} else {
			if (core != null) {
				// Sends every page move to onPageChanged before the default handling. The null
				// check covers moves that arrive after onDestroy has cleared core.
				mDocView = new MuPDFReaderView(this) {
					@Override
					protected void onMoveToChild(int i) {
						if (core == null)
							return;
						PDFActivity.this.onPageChanged(i);
						super.onMoveToChild(i);
					}
				};
				mDocView.setAdapter(new MuPDFPageAdapter(mContext, core));
				pdfLayout.addView(mDocView);
			}
			// Page counter pinned to the bottom-right corner with 5 px margins. onPageChanged
			// updates its text.
			pageIndicator = new TextView(this);
			pageIndicator.setBackgroundColor(0x446b656b);
			pageIndicator.setTextSize(18f);
			pageIndicator.setTextColor(0xff999999);
			
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.setMargins(0, 0, 5, 5);
			pdfLayout.addView(pageIndicator, params);
			// lastPos is 1-based and the view index is 0-based. With 10 pages, lastPos 4 gives
			// index 3, while lastPos 0 or 11 fails the range test and leaves index 0.
			int index = 0;
			try {
				int pages = core.countPages();
				if (lecture.lastPos - 1 >= 0  && lecture.lastPos - 1 < pages) {
					index = lecture.lastPos - 1;
				}
				AppLog.d(TAG, "pdf 最大页码   ："+ pages + ", 当前页码  ："+ index );
				mDocView.setDisplayedViewIndex(index);
				
				handler.sendEmptyMessageDelayed(hideIndicatorWhat, 3000);
				// A document of one page never fires a move past its first page, so it is marked
				// lastPos 1 and isOver 2 on opening. The isOver check keeps this from repeating.
				if(pages <= 1 && lecture.isOver != 2){
					lecture.lastPos = 1;
					lecture.isOver = 2;
					
				if (app.isNetworkConnected(getApplicationContext())) {
					reportProgress(lecture.courseId, lecture.lectureId, 
							lecture.lastPos, lecture.lastPos, lecture.isOver);
				}else {
					reportProgressSimple(lecture.lectureId, lecture.lastPos, lecture.lastPos, lecture.isOver);
				}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				showOpenError();
			}

		}

	}

	// The button closes the screen. The dialog is cancelable, so the back key only dismisses it
	// and leaves the activity open.
	private void showOpenError() {
		new AlertDialog.Builder(this)
				.setTitle("对不起")
				.setMessage("文档数据损坏,打开失败!")
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				}).setCancelable(true).show();

	}

	public void onPageChanged(int index) {
		// For example, index 2 in a 10-page document gives "3/10".
		String pageText = (index+1) + "/" + core.countPages();
		if(pageToast != null){
			pageToast.setText(pageText);
		}else{
			pageToast = Toast.makeText(this, pageText, 300);
		}
		pageToast.setGravity(Gravity.LEFT | Gravity.TOP, 0, 0);
		pageIndicator.setText(pageText);
		// lastPos follows the current page, while maxPos only ever rises, so paging back never
		// lowers it.
		lecture.lastPos = index +1;
		if (lecture.maxPos < lecture.lastPos) {
			lecture.maxPos = lecture.lastPos;
		}
		
		if (app.isNetworkConnected(getApplicationContext())) {
			reportProgress(lecture.courseId, lecture.lectureId, 
					lecture.lastPos, lecture.maxPos, lecture.isOver);
		}else {
			reportProgressSimple(lecture.lectureId, lecture.lastPos, lecture.maxPos, lecture.isOver);
		}

		// Once maxPos reaches lecture.meta (for example meta 10 and maxPos 10, giving 0 <= 0), the
		// lecture and its rel are set to status 2, and this happens once.
		if(lecture.meta - lecture.maxPos <= 0 
				&& lecture.status !=2){
			lecture.status = 2;
			lecture.rel.status = 2;
		}
	}

	/**
	 * 缓存pdf文档
	 */
	private void downloadDocument() {
		
		loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream inputStream = null;
				HttpURLConnection urlConnection = null;
				BufferedInputStream bis = null;
				RandomAccessFile file = null;
				// cacheDownStatus goes 0 → 1 → 3. State 0 picks the cache path and creates the
				// file, state 1 downloads, and state 3 is set only after the stream ends. Status 1
				// is stored with the path, so a later run skips this setup. State 3 reaches here
				// only when its file is gone, so it starts again from offset 0.
				if (lecture.cacheDownStatus == 0 || lecture.cacheDownStatus == 3) {
					lecture.cacheDownStatus = 1;
					lecture.cacheStart = 0;
					learnRecordStore.updateCacheStart(UserPrefs.getUserId(preferences), lecture.lectureId, lecture.cacheStart);
					String path = ApiUrls.appCacheDir + "files/";
					lecture.cacheFilePath = path + lecture.itemType+"/" + lecture.lectureId + ".cache";
					File cacheFile = new File(lecture.cacheFilePath);
					if(!cacheFile.getParentFile().exists()){
						cacheFile.getParentFile().mkdirs();
					}
					if (!cacheFile.exists()) {
						try {
							cacheFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					learnRecordStore.updateCacheDownStatus(UserPrefs.getUserId(preferences), lecture.lectureId, lecture.cacheDownStatus, lecture.cacheFilePath);
				}
				if (lecture.cacheDownStatus == 1) {
					// The result is written back to lecture.url, so a later run finds no
					// placeholders left to replace.
					lecture.url = lecture.url.replace("{t}","f").replace("{p}","0");
					try {
						URL url = new URL(lecture.url);
						urlConnection = (HttpURLConnection) url.openConnection();
						// Only a connect timeout is set here, not a read timeout.
						urlConnection.setConnectTimeout(5000);
						urlConnection.setRequestMethod("GET");
						int bytesRead = 0;
						byte[] buffer = new byte[4096];
						int start = lecture.cacheStart;
						// "rwd" writes every chunk straight through to storage, and seek starts
						// writing at the stored cacheStart offset rather than at the start of the
						// file. The Range header asks the server for the bytes from that offset on.
						urlConnection.setRequestProperty("Range", "bytes=" + start + "-");
						file = new RandomAccessFile(lecture.cacheFilePath, "rwd");
						file.seek(start);
						inputStream = urlConnection.getInputStream();
						bis = new BufferedInputStream(inputStream, 4096);
						// Each chunk of up to 4096 bytes is written, and then the new offset is
						// saved to memory and to the store. An interrupted download resumes after
						// the last written chunk. For example, three full chunks from offset 0
						// leave cacheStart at 12288.
						while (bytesRead != -1) {
							bytesRead = bis.read(buffer, 0, 4096);
							if (bytesRead == -1) break;
							file.write(buffer, 0, bytesRead);
							start += bytesRead;
							lecture.cacheStart = start;
							learnRecordStore.updateCacheStart(UserPrefs.getUserId(preferences), lecture.lectureId, start);
							// onDestroy sets -1. The return skips marking status 3, so
							// cacheDownStatus stays 1 and the next open resumes. The finally block
							// still runs.
							if (cancelFlag == -1) {
								return;
							}
						}
						
						// Set only after end of stream, so loadDocument's cache check never opens
						// a partial file.
						lecture.cacheDownStatus = 3;
						learnRecordStore.updateCacheDownStatus(UserPrefs.getUserId(preferences), lecture.lectureId, lecture.cacheDownStatus, lecture.cacheFilePath);
						
						handler.sendEmptyMessage(showPdfWhat);
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure, such as a bad URL, a timeout or an I/O error, sends
						// loadErrorWhat. cacheStart keeps the bytes already written, so the next
						// attempt resumes from there.
						handler.sendEmptyMessage(loadErrorWhat);
					}finally{
						try {
							if (inputStream != null) {
								inputStream.close();
							}
							if (bis != null) {
								bis.close();
							}
							if (file != null) {
								file.close();
							}
							if (urlConnection != null) {
								urlConnection.disconnect();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		});
		loadThread.start();

	}

	@Override
	public void onDestroy() {
		// Frees the native document. Setting core to null also makes onMoveToChild return early
		// for any later moves.
		if (core != null){
			core.onDestroy();
		}
		core = null;
		super.onDestroy();
		// The download thread reads this after each chunk, so it stops within one more write.
		cancelFlag = -1;
	}

	/**
	 * 置为 -1 时中断下载线程
	 */
	int cancelFlag;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
