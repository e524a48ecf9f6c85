/*
 * Printer callback that chains pages: each success advances the shared currentPage in
 * UMSSwipeICCImpl and asks printerApi to render the next HTML page through bitmapListener. When no
 * page is left, it reports OK; any nonzero code reports FAIL and stops the chain.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.swipe.util.LogUtil;
import com.chinaums.swipe.util.SwipeUtil;

/**
 * 打印回调：一页打完后渲染下一页，全部打完报OK
 */
class PrinterListener implements com.ums.upos.uapi.device.printer.a {

	final UMSSwipeICCImpl impl;

	PrinterListener(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void a(int retCode) {
		LogUtil.info("UMSSwipeICCImpl", "第" + (impl.currentPage + 1) + "页打印结果：" + retCode);
		if (retCode != 0) {
			SwipeUtil.notifyPrintInfoResult(UMSSwipeICCImpl.delegate, UMSSwipeBasic.PrintInfoResult.FAIL);
			return;
		}
		impl.currentPage++;
		// Stops at the smaller limit; for example, 3 pages with printPageCount 2 prints pages 0
		// and 1, then reports OK.
		if (impl.currentPage < impl.htmlPages.size() && impl.currentPage < impl.printPageCount) {
			impl.printerApi.getBitmap(impl.htmlPages.get(impl.currentPage), impl.bitmapListener);
		} else {
			SwipeUtil.notifyPrintInfoResult(UMSSwipeICCImpl.delegate, UMSSwipeBasic.PrintInfoResult.OK);
		}
	}
}
