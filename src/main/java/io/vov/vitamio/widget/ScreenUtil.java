package io.vov.vitamio.widget;

import android.content.Context;

/**
 * Screen size conversions used by the popup menus.
 */
public class ScreenUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 +
		// 0.5, which becomes 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
