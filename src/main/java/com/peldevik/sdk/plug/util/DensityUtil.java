/*
 * Converts a size in dp to screen pixels by scaling with the display's density.
 */
package com.peldevik.sdk.plug.util;

import android.content.Context;

/**尺寸换算*/
public class DensityUtil {

	/**dp 转为像素，四舍五入*/
	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, so 5, where plain truncation would give 4.
		return (int) (dpValue * scale + 0.5f);
	}
}
