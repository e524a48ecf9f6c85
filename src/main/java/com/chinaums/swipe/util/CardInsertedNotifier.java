package com.chinaums.swipe.util;

import com.chinaums.umsswipe.api.UMSSwipeICCDelegate;

/**
 * Reports the result of an AID update.
 */
class CardInsertedNotifier implements Runnable {

	final UMSSwipeICCDelegate del;
	final boolean ok;

	CardInsertedNotifier(UMSSwipeICCDelegate del, boolean ok) {
		this.del = del;
		this.ok = ok;
	}

	@Override
	public void run() {
		del.onReturnUpdateAIDResult(ok);
	}
}
