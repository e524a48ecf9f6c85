package com.chinaums.mpos.util;

import android.content.Context;

/**
 * Converts between dp and pixels with the screen density.
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
