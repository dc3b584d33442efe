package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Helpers of the m.framework image views.
 */
public class ImageUtils {

	/**
	 * The folder <name> under the app's cache folder, created if missing.
	 */
	public static String getCachePath(Context context, String name) {
		File dir = new File(context.getCacheDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The path ends with a separator, so callers can append a file name directly.
		return dir.getPath() + File.separator;
	}

	public static boolean isNullOrEmpty(String s) {
		return TextUtils.isEmpty(s);
	}
}
