/*
 * Downloads an APK update in the background behind a progress notification, then offers it for
 * installation. onStart prepares the target file, posts an ongoing notification with a custom
 * progress layout and starts a DownloadTask thread. That thread calls downloadApk, which streams
 * the response into the file and updates the notification's percentage and bar. The outcome
 * reaches handler as message 0, which posts a tap-to-install notification, opens the installer and
 * stops the service, or message 1, which posts a failure notification. The static apkUrl must be
 * set before onStart.
 */
package com.solrifen.zhitu.phone.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.actionbarsherlock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.ApiUrls;

public class UpdateApkService extends Service {

	/**
	 * Only ever cleared in this class: after downloadApk returns and in onDestroy.
	 */
	public static boolean isDownloading = false;
	public static String apkUrl = "";
	
	private int titleId = 0;
	
	private File apkDir = null;
	private File apkFile = null;
	
	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Uri uri = Uri.fromFile(apkFile);
				@SuppressWarnings("static-access")
				Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
				pendingIntent = PendingIntent.getActivity(UpdateApkService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				
				Notification.Builder builder = new Notification.Builder(UpdateApkService.this);
				builder.setContentTitle(getResources().getString(R.string.app_name));
				builder.setContentText("下载完成,点击安装。");
				builder.setSmallIcon(com.solrifen.mooc.jsfgxy.R.drawable.zhitu_logo);
				builder.setContentIntent(pendingIntent);
				notification = builder.getNotification();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(0, notification);
				
				// NEW_TASK is required to start an activity from a Service; it is added after the
				// PendingIntent was already built.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				stopSelf();
				break;
			case 1:
				// An empty intent, so tapping the failure notification only dismisses it through
				// FLAG_AUTO_CANCEL.
				pendingIntent = PendingIntent.getActivity(UpdateApkService.this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
				
				Notification.Builder failureBuilder = new Notification.Builder(UpdateApkService.this);
				failureBuilder.setContentTitle(getResources().getString(R.string.app_name));
				failureBuilder.setContentText("下载失败，请重新尝试。");
				failureBuilder.setSmallIcon(com.solrifen.mooc.jsfgxy.R.drawable.zhitu_logo);
				failureBuilder.setContentIntent(pendingIntent);
				notification = failureBuilder.getNotification();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(0, notification);
				break;
			}
		}
	};
	
	class DownloadTask implements Runnable {
		/**
		 * Obtained once per task, so a single Message carries either the success or the failure
		 * code.
		 */
		Message message = handler.obtainMessage();

		@Override
		public void run() {
			message.what = 0;
			try {
				if(!apkDir.exists()) {
					apkDir.mkdirs();
				}
				if(!apkFile.exists()) {
					apkFile.createNewFile();
				}
				long downloadSize = downloadApk(apkUrl, apkFile);
				isDownloading = false;
				// A zero-byte result sends no message, so neither notification is posted.
				if (downloadSize > 0) {
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				// Any failure, such as a null apkDir when storage was not mounted or the 404 from
				// downloadApk, switches to the failure code.
				message.what = 1;
				handler.sendMessage(message);
				
				stopSelf();
			}
		}
	}
	
	public long downloadApk(String urlStr, File resultFile) throws Exception {
		long downloadSize = 0;
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestProperty("User-Agent", "PacificHttpClient");
			urlConn.setConnectTimeout(10 * 1000);
			urlConn.setReadTimeout(20 * 1000);
			int fileSize = urlConn.getContentLength();
			int responseCode = urlConn.getResponseCode();
			// Only 404 is turned into an exception here; other error responses surface when
			// getInputStream throws an IOException.
			if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			inputStream = urlConn.getInputStream();
			fos = new FileOutputStream(resultFile, false);
			byte[] buffer = new byte[1024];
			int length = -1;
			
			@SuppressWarnings("deprecation")
			RemoteViews contentView = notification.contentView;
			int i = 0;
			int progress = 0;
			while ((length = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
				downloadSize += length;
				
				// Only refresh the notification when the percentage has advanced
				if(i != 0) {
					// The first chunk is never skipped. With i at 5, a total reaching 6% gives
					// 6-1=5 <= 5 and is skipped; 7% gives 6 > 5, refreshing the notification and
					// raising i to 6.
					if((int)(100*downloadSize/fileSize) - 1 <= i) {
						continue;
					}
				}
				
				i += 1;
				progress = (int)(downloadSize*100/fileSize);
				contentView.setTextViewText(com.solrifen.mooc.jsfgxy.R.id.rate, progress + "%" );
				contentView.setProgressBar(com.solrifen.mooc.jsfgxy.R.id.progress, 100, progress, false);
				notificationManager.notify(0, notification);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return downloadSize;
	}

	private Intent intent = null;
	/**
	 * The progress, completion and failure notifications all use id 0, so each replaces the
	 * previous one.
	 */
	private Notification notification = null; 
	private NotificationManager notificationManager = null;
	private PendingIntent pendingIntent = null;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		isDownloading = false;
		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent starts no download.
		if(intent == null) {
			super.onStart(intent, startId);
		} else {
			titleId = intent.getIntExtra("titleId", 0);
			// Without mounted storage apkDir and apkFile keep their previous values, null on a
			// first start, which sends DownloadTask to the failure path.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				apkDir = new File(ApiUrls.apkSaveDir);
				apkFile = new File(apkDir.getPath(), getResources().getString(R.string.app_name) + ".apk");
			}
			
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			long when = System.currentTimeMillis();
			notification = new Notification(com.solrifen.mooc.jsfgxy.R.drawable.zhitu_logo, "开始下载", when);
			// Assigned rather than OR-ed, making the progress notification ongoing for the length
			// of the download.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			RemoteViews contentView = new RemoteViews(getPackageName(), com.solrifen.mooc.jsfgxy.R.layout.update_apk_notification);
			contentView.setTextViewText(com.solrifen.mooc.jsfgxy.R.id.fileName, "示例课堂.apk");
			notification.contentView = contentView;

			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.contentIntent = pendingIntent;

			notificationManager.notify(0, notification);
			new Thread(new DownloadTask()).start();
			super.onStart(intent, startId);
		}
	}
}
