package unnamed;

import android.graphics.Bitmap;

import m.framework.ui.widget.asyncview.AsyncImageView;

/**
 * Lets an AsyncImageView change a loaded bitmap before it is shown.
 */
public interface ImageGotListener {
	/**
	 * Returns the bitmap to show, which may be the same one passed in.
	 */
	Bitmap transformBitmap(AsyncImageView view, Bitmap bitmap, String url);
}
