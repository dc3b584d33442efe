package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The image cache of the m.framework views: bitmaps in memory, their files in the cache folder,
 * and a download on a background thread for what is in neither.
 */
public class ImageCache {
	private static String cacheDir;
	/**
	 * The budget is an eighth of the heap limit, in bytes, because sizeOf below counts bytes. A
	 * 256 MB limit gives 32 MB.
	 */
	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public static void setCacheDir(String dir) {
		cacheDir = dir;
	}

	/**
	 * The bitmap from memory or from its cached file; null when it has not been loaded yet.
	 */
	public static Bitmap getBitmap(String url) {
		Bitmap bitmap = memory.get(url);
		if (bitmap == null) {
			File file = getFile(url);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					memory.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Downloads url into the cache folder in the background, then tells callback (with null on
	 * failure).
	 */
	public static void requestBitmap(final String url, final ImageLoadCallback callback) {
		ThreadPool.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Checked again on the worker, where the file may already exist from an earlier
				// download.
				Bitmap bitmap = getBitmap(url);
				if (bitmap == null) {
					File file = getFile(url);
					// Writes to a .temp file and renames it only after a full copy, so a failed
					// download never leaves a partial .img.
					File temp = new File(file.getPath() + ".temp");
					HttpURLConnection connection = null;
					try {
						connection = (HttpURLConnection) new URL(url).openConnection();
						connection.setConnectTimeout(10000);
						InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(temp);
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
						out.close();
						in.close();
						temp.renameTo(file);
						bitmap = getBitmap(url);
					} catch (Exception e) {
						AppLog.w("ImageCache", "load " + url + " failed: " + e);
					} finally {
						if (connection != null) {
							connection.disconnect();
						}
					}
				}
				// Runs on the pool thread, even when the bitmap was already cached.
				callback.onImageGot(url, bitmap);
			}
		});
	}

	private static File getFile(String url) {
		// setCacheDir must run first; new File(null) throws NullPointerException.
		File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, Integer.toHexString(url.hashCode()) + ".img");
	}
}
