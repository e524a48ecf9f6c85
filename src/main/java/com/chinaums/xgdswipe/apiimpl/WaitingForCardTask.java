package com.chinaums.xgdswipe.apiimpl;

/**
 * Reports the readers waiting for a card.
 */
class WaitingForCardTask implements Runnable {

	final UMSSwipeICCImpl impl;

	WaitingForCardTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onWaitingForCard();
	}
}
