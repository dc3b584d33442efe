/*
 * Drains the application's shared image download queue on the IntentService worker thread,
 * fetching each image over HTTP into a local image directory, then sends one completion broadcast.
 * onCreate must run first to obtain the application whose queue is polled. onHandleIntent calls
 * download for each queued Image until the queue is empty, and only then broadcasts. download
 * skips a path whose file already exists and writes to a .temp sibling that is renamed only after
 * a complete copy.
 */
package com.solrifen.zhitu.phone.service;

import android.app.IntentService;
import android.content.Intent;

import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.Image;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.ApiUrls;

public class ImgDownService extends IntentService {
	/**
	 * Assigned in onCreate; onHandleIntent reads its imageDownloadQueue, so it is null until the
	 * service is created.
	 */
	private ZhituApplication application;
	
	public ImgDownService() {
		super("ImgDownService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = (ZhituApplication) getApplication();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// The intent's contents are ignored; each call empties the whole queue, whichever start
		// request triggered it.
		while(!application.imageDownloadQueue.isEmpty()) {
			Image image = application.imageDownloadQueue.poll();
			download(image.imgUrls, "com.solrifen.zhitu.phone.Img_Down_Ok_Action", image.imgType);
		}
		
		Intent broadcastIntent = new Intent("com.solrifen.zhitu.phone.Img_Down_Ok_Action");
		application.sendBroadcast(broadcastIntent);
	}

	private void download(String imgUrl, String downloadOkAction, int imgType) {
		// The same relative path is appended both to the local image directory and to the remote
		// base URL.
		String filePath = ApiUrls.imageDir + imgUrl;
		File file = new File(filePath);
		if(file.isDirectory()) {
			file.mkdirs();
		} else if(!file.exists()) {
			if(!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
			// Download into a temporary file first and rename it once complete
			File tempFile = new File(filePath + ".temp");
			// Clears a leftover temp file from an earlier attempt before writing fresh bytes.
			if(tempFile.exists()) {
				tempFile.delete();
			}
			
			HttpURLConnection connection = null;
			InputStream stream = null;
			BufferedInputStream inputStream = null;
			OutputStream localOutputStream = null;
			BufferedOutputStream outputStream = null;
			
			try {
				URL url = new URL(ApiUrls.imageBaseUrl + imgUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				
				localOutputStream = new FileOutputStream(tempFile);
				outputStream = new BufferedOutputStream(localOutputStream);
				stream = connection.getInputStream();
				inputStream = new BufferedInputStream(stream);
				byte[] arrayOfByte = new byte[512];
				int i;
				// Copies in 512-byte chunks until read returns -1 at end of stream.
				for (i = inputStream.read(arrayOfByte, 0,arrayOfByte.length); i != -1; i = inputStream.read(arrayOfByte, 0,	arrayOfByte.length)) {
					outputStream.write(arrayOfByte, 0, i);
				}
				outputStream.flush();
				// Reached only after the whole body was copied and flushed; on an IOException the
				// final file is not created, so a later queue entry for the same path tries again.
				tempFile.renameTo(file);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Failures are only printed; download returns normally and the loop moves on to
				// the next image.
				try {
					if (outputStream != null) {
						outputStream.close();
					}
					if (localOutputStream != null) {
						localOutputStream.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
					if (stream != null) {
						stream.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
