/*
 * An ImageView that shows a bitmap for a URL through a shared ImageCache. loadImage shows a cached
 * bitmap at once. Otherwise it shows an optional default image and asks the cache to fetch the
 * bitmap, with this view as the callback. onImageGot lets the listener transform the result, then
 * posts it through MainThreadHandler back to handleMessage. handleMessage applies the bitmap only
 * if the view still holds the same URL. The cache path and the transparent default bitmap are
 * static, so all instances share them.
 */
package m.framework.ui.widget.asyncview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

import unnamed.UrlHolder;
import unnamed.ImageLoadCallback;
import unnamed.ImageCache;
import unnamed.ImageGotListener;
import unnamed.ImageListeners;
import unnamed.MainThreadHandler;
import unnamed.ImageUtils;

public class AsyncImageView extends ImageView implements UrlHolder,
		ImageLoadCallback, Handler.Callback {
	/**
	 * One Random shared by every instance, used only to spread out result delivery.
	 */
	private static final Random random = new Random();
	private String url;
	private int defaultResId;
	private ImageGotListener listener;

	private static String imageCachePath;
	private static Bitmap defaultBitmap;

	public AsyncImageView(Context context) {
		super(context);
		init(context);
	}
	
	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Prepares the main-thread handler before any result can be posted. The cache path is computed
	 * only once per process, from the first view's context, while every view sets the cache
	 * directory again.
	 */
	private void init(Context context) {
		MainThreadHandler.prepare();
		if (TextUtils.isEmpty(imageCachePath)) {
			imageCachePath = ImageUtils.getCachePath(getContext(), "images");
		}
		ImageCache.setCacheDir(imageCachePath);
		setOnImageGotListener(ImageListeners.defaultListener);
	}

	public void setOnImageGotListener(ImageGotListener listener) {
		this.listener = listener;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void loadUrl(String url) {
		loadImage(url, 0);
	}

	/**
	 * url and defaultResId are stored first, so a later result can be checked against the latest
	 * request. With loadUrl the id is 0, so no placeholder is set and the view keeps its previous
	 * image until the result arrives.
	 */
	public void loadImage(String url, int defaultResId) {
		this.url = url;
		this.defaultResId = defaultResId;

		if (ImageUtils.isNullOrEmpty(url)) {
			setImageResource(defaultResId);
		} else {
			Bitmap bitmap = ImageCache.getBitmap(url);
			if (bitmap == null || bitmap.isRecycled()) {
				if (defaultResId > 0) {
					setImageBitmap(getDefaultBitmap(defaultResId));
				}
				ImageCache.requestBitmap(url, this);
			} else {
				setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Only the transparent colour resource is decoded once and kept in the static field; any other
	 * id is decoded again on every call.
	 */
	private Bitmap getDefaultBitmap(int resId) {
		switch (resId) {
		case android.R.color.transparent: {
			if (defaultBitmap == null) {
				defaultBitmap = BitmapFactory.decodeResource(getResources(), android.R.color.transparent);
			}
			return defaultBitmap;
		}
		default: {
			return BitmapFactory.decodeResource(getResources(), resId);
		}
		}
	}

	/**
	 * The listener may replace the bitmap before it is shown. Passing null to
	 * setOnImageGotListener skips the transform and posts the raw bitmap.
	 */
	@Override
	public void onImageGot(final String imageUrl, final Bitmap bitmap) {
		Bitmap tBitmap = bitmap;
		if (listener != null) {
			tBitmap = listener.transformBitmap(this, bitmap, imageUrl);
		}
		Message msg = new Message();
		msg.what = 1;
		msg.obj = new Object[] { imageUrl, tBitmap };
		// Delivered back to handleMessage after a random delay below 300 ms
		MainThreadHandler.sendMessageDelayed(msg, random.nextInt(300), this);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			Object url = ((Object[])msg.obj)[0];
			Object bitmap = ((Object[])msg.obj)[1];
			// The view may have been given a new URL while loading, as happens when list rows are
			// reused, so a result for an older URL is dropped; a failed load of the current URL
			// shows the default resource.
			if (bitmap != null && (url != null && url.equals(this.url))) {
				setImageBitmap((Bitmap)bitmap);
			} else if (url != null && url.equals(this.url)) {
				setImageResource(defaultResId);
			}
		}
		return false;
	}

}
