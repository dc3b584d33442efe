package unnamed;

import android.graphics.Bitmap;

import m.framework.ui.widget.asyncview.AsyncImageView;

/**
 * The listener every AsyncImageView starts with: it shows the bitmap as loaded.
 */
public class ImageListeners {
	public static final ImageGotListener defaultListener = new ImageGotListener() {
		@Override
		public Bitmap transformBitmap(AsyncImageView view, Bitmap bitmap, String url) {
			// Returns the bitmap unchanged, so the view shows it as loaded.
			return bitmap;
		}
	};
}
