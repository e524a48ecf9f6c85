package com.chinaums.mpos.common.util;

import android.graphics.Bitmap;

/**
 * Scales bitmaps keeping their aspect ratio.
 */
public class BitmapUtil {

	/** Scales so the width becomes width; the height follows the ratio (height is not used). */
	public static Bitmap getBitmapWidth(Bitmap bmp, int width, int height) {
		float scale = (float) width / bmp.getWidth();
		return Bitmap.createScaledBitmap(bmp, width, Math.max(1, Math.round(bmp.getHeight() * scale)), true);
	}

	/** Scales so the height becomes height; the width follows the ratio (width is not used). */
	public static Bitmap getBitmapHeight(Bitmap bmp, int width, int height) {
		float scale = (float) height / bmp.getHeight();
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)), height, true);
	}
}
