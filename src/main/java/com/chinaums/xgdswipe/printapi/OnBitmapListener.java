package com.chinaums.xgdswipe.printapi;

import android.graphics.Bitmap;

/**
 * Receives the bitmap a print template was rendered into; null when nothing was rendered.
 */
public interface OnBitmapListener {
	void onReceivePrintBitmap(Bitmap bitmap);
}
