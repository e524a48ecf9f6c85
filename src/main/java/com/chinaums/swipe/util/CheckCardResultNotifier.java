package com.chinaums.swipe.util;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeICCDelegate;

import java.util.Hashtable;

/**
 * Reports a check-card result with its card data.
 */
class CheckCardResultNotifier implements Runnable {

	final UMSSwipeICCDelegate del;
	final UMSSwipeBasic.CheckCardResult result;
	final Hashtable<String, String> data;

	CheckCardResultNotifier(UMSSwipeICCDelegate del, UMSSwipeBasic.CheckCardResult result, Hashtable<String, String> data) {
		this.del = del;
		this.result = result;
		this.data = data;
	}

	@Override
	public void run() {
		del.onReturnCheckCardResult(result, data);
	}
}
