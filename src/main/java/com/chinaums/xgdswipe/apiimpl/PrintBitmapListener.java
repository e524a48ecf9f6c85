/*
 * Receives the rendered template bitmap and passes it to impl.printer. A null bitmap, or a nonzero
 * result from printer.a(bitmap), reports FAIL to the delegate, while 0 goes on to call printer.a
 * with impl.printerListener.
 */
package com.chinaums.xgdswipe.apiimpl;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.xgdswipe.printapi.OnBitmapListener;
import com.chinaums.swipe.util.CardSwipeUtil;
import com.chinaums.swipe.util.LogUtil;

/**
 * 获取到图片时的监听函数
 */
class PrintBitmapListener implements OnBitmapListener {
	
	/**
	 * 主类引用
	 */
	final UMSSwipeICCImpl impl;
	
	PrintBitmapListener(UMSSwipeICCImpl impl)
	{
		this.impl = impl;
	}
	
	@Override
	public void onReceivePrintBitmap(Bitmap bitmap)
	{
		if (bitmap == null) {
			CardSwipeUtil.notifyPrintInfoResult(UMSSwipeICCImpl.delegate, UMSSwipeBasic.PrintInfoResult.FAIL);
		} else {
			try {
				// This must finish before the callback returns, because PrinterTemplateImpl
				// recycles the bitmap straight after onReceivePrintBitmap.
				int appendStrResult = this.impl.printer.a(bitmap);
				LogUtil.debug("UMSSwipeICCImpl", "appendStrResult = " + appendStrResult);
				if (appendStrResult == 0) {
					this.impl.printer.a(this.impl.printerListener);
				} else {
					CardSwipeUtil.notifyPrintInfoResult(UMSSwipeICCImpl.delegate, UMSSwipeBasic.PrintInfoResult.FAIL);
				}
			} catch (RemoteException e) {
				this.impl.handleException(e);
			}
		}
	}
	
}
