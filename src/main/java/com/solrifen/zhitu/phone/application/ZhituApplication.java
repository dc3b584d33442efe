/*
 * Holds process-wide state and helpers for the screens. onCreate builds the shared collections,
 * loads config and the "Setting" switches, then starts push, the image loader and AppBootstrap, in
 * that order. Screens use it for one reused progress dialog, a weak list of activities to close
 * together, and an image queue that startImageDownload hands to ImgDownService. It also gives them
 * formatting and network checks. buildMyLog gathers device facts through the small getters below
 * it.
 */
package com.solrifen.zhitu.phone.application;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.module.basis.util.file.Helpers;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.entity.Category;
import com.solrifen.zhitu.phone.entity.Image;
import com.solrifen.zhitu.phone.entity.MyLog;
import com.solrifen.zhitu.phone.news.bean.School;
import com.solrifen.zhitu.phone.service.ImgDownService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.AppLog;
import unnamed.AppFlags;
import unnamed.FragmentCallback;
import unnamed.AppBootstrap;
import unnamed.LecturePlaylist;
import unnamed.PreferenceUtils;

public class ZhituApplication extends Application implements FragmentCallback {

	/**
	 * Set in onCreate from the "Setting" preference under key nextTag. It is true only when the
	 * stored value is exactly "1", so a missing key gives false.
	 */
	public boolean autoPlayNext = false;
	public int screenHeight;
	public int screenWidth;
	public List<School> schoolList;
	public LecturePlaylist lecturePlaylist;
	/**
	 * Single shared dialog: created by the first show call, reused by later ones, and set back to
	 * null by dismissProgressDialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Holds weak references to every added activity until finishAllActivities clears them, so a
	 * destroyed activity is not kept alive by the application.
	 */
	private List<WeakReference<Activity>> activityStack = new LinkedList<>();

	/**
	 * Concurrent queue, so adding and polling from different threads needs no lock.
	 */
	public ConcurrentLinkedQueue<Image> imageDownloadQueue;
	public List<Image> pendingImages;
	public static Map<String, String> configMap;
	public String accountName;
	public List<String> urlList;
	public static SharedPreferences preferences;
	@Deprecated
	public List<School> schools;
	private final java.lang.String TAG = "ZhituApplication";
	public String versionName = "1.0.4";
	public int versionCode = 10004;
	public String nextTag = "nextTag";
	public String wifiTag = "wifiTag";
	public boolean mobileNetworkAllowed = false;
	public String fallbackTag;
	public List<Category> categories;

    @Override
    public void onCreate() {
        super.onCreate();

        // The collections and preferences are built before AppFlags.loadConfig, so the map and
        // preferences it receives are not null.
        configMap = new HashMap<String, String>();
        schools = new ArrayList<School>();
        categories = new ArrayList<Category>();
        pendingImages = new ArrayList<Image>();
        imageDownloadQueue = new ConcurrentLinkedQueue<Image>();
        urlList = new ArrayList<String>();
        schoolList = new ArrayList<School>();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        configMap = new HashMap<String, String>();

        super.onCreate();
        AppFlags.init(0, this, false, "YOUR_APP_ID", "zhitu_sp", "zhitu", Helpers.getDiskCacheDir(this, true, true).getPath(), this);
        AppFlags.loadConfig(configMap, preferences);
        // The settings screen's switches (file "Setting"), read here so screens opened before it see them.
        autoPlayNext = "1".equals(PreferenceUtils.getString(this, "Setting", nextTag, "0"));
        mobileNetworkAllowed = "1".equals(PreferenceUtils.getString(this, "Setting", wifiTag, "0"));

        // 关闭极光推送log信息
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // ImageLoader's singleton must be initialised before any image is shown through it, so
        // this runs at process start.
        initImageLoader(getApplicationContext());
        AppBootstrap.getInstance().init(getApplicationContext(), this);

    }


	/**
	 * Rebuilds the queue with pendingImages in front of what was already queued. Example: queue
	 * [A, B] and pending [C] give queue [C, A, B] and an empty pending list.
	 */
	public void startImageDownload() {

		List<Image> queueList = new ArrayList<Image>();

		// The queue is drained first because it cannot insert at the head; the old items are
		// re-added after the pending ones.
		while (!imageDownloadQueue.isEmpty()) {

			queueList.add(imageDownloadQueue.poll());
		}
		if (pendingImages.size() > 0) {

			for (Image i : pendingImages) {

				imageDownloadQueue.add(i);
			}
		}
		pendingImages.clear();

		for (Image i : queueList) {

			imageDownloadQueue.add(i);

		}

		// Starts the download service, only when there is work to do.
		if (!imageDownloadQueue.isEmpty()) {

			ZhituApplication.this.startService(new Intent(
					ZhituApplication.this, ImgDownService.class));
		}
	}

	public void addActivity(Activity activity) {

		activityStack.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Finishes every activity still reachable through the list, skips ones already collected, then
	 * empties the list. An exception is only printed, and the list may then be left uncleared.
	 */
	public void finishAllActivities() {

		try {

			for (WeakReference<Activity> reference : activityStack) {
				Activity activity = reference.get();

				if (activity != null) {

					activity.finish();
				}
			}
			activityStack.clear();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();
		System.gc();
	}

	/**
	 * Returns the shared dialog with the loading_data_please_wait text, and a failure to show it
	 * is ignored. The context is used only when no dialog exists yet. Later calls reuse the
	 * earlier dialog until dismissProgressDialog.
	 */
	public ProgressDialog showProgressDialog(Context mContext) {

		if (null == progressDialog) {

			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(ZhituApplication.this.getString(R.string.loading_data_please_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
		}

		try {

			progressDialog.show();
		} catch (Exception e) {

		}

		return progressDialog;
	}

	/**
	 * Like showProgressDialog, but the message applies only if this call creates the dialog, so an
	 * existing one keeps its old text. A null message throws before the dialog is built.
	 */
	public ProgressDialog showProgressDialogWithMessage(Context mContext,
			String message) {

		if (null == progressDialog) {

			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(message.toString());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
		}

		try {

			progressDialog.show();
		} catch (Exception e) {

			AppLog.w(TAG, "show  ProgressDialog error:\n" + e);
		}

		return progressDialog;
	}

	/**
	 * Nulls the field even if dismiss throws, so the next show call builds a fresh dialog for its
	 * own context.
	 */
	public void dismissProgressDialog() {

		try {

			if (null != progressDialog) {

				progressDialog.dismiss();
			}
			progressDialog = null;
		} catch (Exception e) {

			progressDialog = null;
		}
	}

	/**
	 * Returns true as soon as any network reports State.CONNECTED. It returns false when none
	 * does, or when the connectivity service or its list is missing.
	 */
	public boolean isNetworkConnected(Context context) {

		boolean result = false;

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (null != connectivity) {

			NetworkInfo[] info = connectivity.getAllNetworkInfo();

			if (null != info) {

				for (int i = 0; i < info.length; i++) {

					if (info[i].getState() == NetworkInfo.State.CONNECTED) {

						return true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Runs loads at thread priority NORM_PRIORITY - 2, i.e. 3, in LIFO order so the latest
	 * requests load first. Disk cache files are named by the MD5 of the URI, and the memory cache
	 * keeps one size per image.
	 */
	public static void initImageLoader(Context context) {

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Requires both the type name "WIFI" and isConnected, so a Wi-Fi network that exists but is
	 * down gives false.
	 */
	public boolean isWifiConnected(Context context) {

		ConnectivityManager manager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (manager != null) {

			NetworkInfo[] gprs = manager.getAllNetworkInfo();
			if (gprs != null) {

				for (int i = 0; i < gprs.length; i++) {

					if (gprs[i].getTypeName().equals("WIFI")
							&& gprs[i].isConnected()) {

						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Sets the list's height to the sum of its rows plus dividers. Example: three rows measured at
	 * 100 px with a 2 px divider give 300 + 2 * 2 = 304.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (null == listAdapter) {

			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {

			View listItem = listAdapter.getView(i, null, listView);
			if (null != listItem) {

				// measure(0, 0) passes an UNSPECIFIED spec, so each row reports its natural
				// height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listView.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Turns a count of seconds into the largest unit that fits, and for days also keeps the
	 * leftover hours. Examples: 45 gives "45秒", 150 gives "2分钟", 90061 gives "1天1小时", and 0 or a
	 * negative gives "". Non-numeric input throws NumberFormatException.
	 */
	public String formatDuration(String duration) {

		long time = Long.parseLong(duration);
		long minute = time / 60;
		long hour = minute / 60;
		String timeStr = "";

		if (time <= 0) {

			timeStr = "";
		} else if (time < 60) {

			timeStr = time + "秒";
		} else if (minute < 60) {

			timeStr = minute + "分钟";
		} else if (hour < 24) {

			timeStr = hour + "小时";
		} else if (hour >= 24) {

			if (hour % 24 != 0) {

				timeStr = hour / 24 + "天" + hour % 24 + "小时";
			} else {

				timeStr = hour / 24 + "天";
			}
		}

		return timeStr;

	}

	/**
	 * Keeps at most the first 10 characters, so a 16-character string loses its last 6. Shorter
	 * strings and "" come back unchanged, and null throws.
	 */
	public String truncateDate(String date) {

		if (!date.equals("")) {

			if (date.length() > 10) {

				date = date.substring(0, 10);
			}
		} else {

			date = "";
		}

		return date;

	}

	/**
	 * Fills only ds, dc, os, ov and in; the other MyLog fields stay null for the caller to set.
	 */
	public MyLog buildMyLog() {

		MyLog bo = new MyLog();
		bo.setDs(this.getScreenResolution());
		bo.setDc("24");
		bo.setOs("Android");
		bo.setOv(android.os.Build.VERSION.RELEASE);
		bo.setIn(this.getLocaleString());
		return bo;
	}

	public String getScreenResolution() {

		DisplayMetrics outMetrics = this.getApplicationContext().getResources()
				.getDisplayMetrics();
		return outMetrics.widthPixels + "x" + outMetrics.heightPixels;
	}

	/**
	 * Joins language and country with "_", e.g. "en_US". An empty country gives "en_".
	 */
	public String getLocaleString() {

		return Locale.getDefault().getLanguage() + "_"
				+ Locale.getDefault().getCountry();
	}

	public String getCurrentTimestamp() {

		return System.currentTimeMillis() + "";
	}

	/**
	 * The device id written into offline learning logs (ANDROID_ID). Named apart from
	 * Context.getDeviceId(), which returns an int.
	 */
	public String getDeviceIdString() {

		return android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * These FragmentCallback methods are empty, so fragment events sent to this object have no
	 * effect.
	 */
	@Override
	public void onFragmentAttached(Activity activity, Fragment fragment) {
	}

	@Override
	public void onFragmentSelected(Activity activity, Fragment fragment) {
	}

	@Override
	public void onFragmentChanged(Activity activity, Fragment fragment) {
	}
}
