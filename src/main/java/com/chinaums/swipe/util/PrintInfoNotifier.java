package com.chinaums.swipe.util;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeICCDelegate;

/**
 * Reports the result of a print job.
 */
class PrintInfoNotifier implements Runnable {

	final UMSSwipeICCDelegate del;
	final UMSSwipeBasic.PrintInfoResult result;

	PrintInfoNotifier(UMSSwipeICCDelegate del, UMSSwipeBasic.PrintInfoResult result) {
		this.del = del;
		this.result = result;
	}

	@Override
	public void run() {
		del.onReturnPrintInfoResult(result);
	}
}
