/*
 * Keeps one static DownloadManager and the user id it was made for. getDownloadManager starts this
 * service and makes a new manager when none exists or the user id differs. onDestroy saves all
 * download states of the current manager, logging a database failure instead of throwing it.
 */
package com.solrifen.zhitu.phone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import unnamed.DownloadManager;

/**
 * Holds the one DownloadManager of the logged-in user; a new one is made when the user changes.
 */
public class DownloadService extends Service {
	private static DownloadManager downloadManager;
	private static long managerUserId;

	public static DownloadManager getDownloadManager(Context context, long userId) {
		if (downloadManager == null || managerUserId != userId) {
			context.startService(new Intent(context, DownloadService.class));
			downloadManager = new DownloadManager(context, userId);
			managerUserId = userId;
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onDestroy() {
		if (downloadManager != null) {
			try {
				downloadManager.saveAllStates();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onDestroy();
	}
}
