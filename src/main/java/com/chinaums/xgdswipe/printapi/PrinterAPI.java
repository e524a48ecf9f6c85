package com.chinaums.xgdswipe.printapi;

import android.webkit.WebView;

/**
 * Renders an HTML print template into a bitmap in a WebView.
 */
public interface PrinterAPI {
	void setWebView(WebView webView);

	void getBitmap(String html, OnBitmapListener listener);
}
