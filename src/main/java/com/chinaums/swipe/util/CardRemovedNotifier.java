package com.chinaums.swipe.util;

import com.chinaums.umsswipe.api.UMSSwipeICCDelegate;

/**
 * Reports the result of a RID (CA public key) update.
 */
class CardRemovedNotifier implements Runnable {

	final UMSSwipeICCDelegate del;
	final boolean ok;

	CardRemovedNotifier(UMSSwipeICCDelegate del, boolean ok) {
		this.del = del;
		this.ok = ok;
	}

	@Override
	public void run() {
		del.onReturnUpdateRIDResult(ok);
	}
}
