package com.chinaums.xgdswipe.apiimpl;

/**
 * Reports that the card did not answer to reset.
 */
class PowerOnIccFailTask implements Runnable {

	final UMSSwipeICCImpl impl;

	PowerOnIccFailTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnPowerOnIccResult(false, "", "", 0);
	}
}
