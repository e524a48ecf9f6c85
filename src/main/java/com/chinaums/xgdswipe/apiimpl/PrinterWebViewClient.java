package com.chinaums.xgdswipe.apiimpl;

import android.graphics.Picture;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * When the print template has loaded, takes its picture and renders it into a bitmap off the main thread.
 */
class PrinterWebViewClient extends WebViewClient {

	final PrinterTemplateImpl outer;

	PrinterWebViewClient(PrinterTemplateImpl outer) {
		this.outer = outer;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Picture picture = view.capturePicture();
		outer.picture = picture;
		outer.computedWidth = picture.getWidth();
		outer.computedHeight = picture.getHeight();
		outer.new BitmapRenderTask().execute();
	}
}
