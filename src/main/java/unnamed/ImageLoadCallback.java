package unnamed;

import android.graphics.Bitmap;

/**
 * Told by ImageCache when a requested image is ready; the bitmap is null when it could not be had.
 */
public interface ImageLoadCallback {
	/**
	 * Runs on ImageCache's worker thread, so UI changes must be posted.
	 */
	void onImageGot(String url, Bitmap bitmap);
}
