/*
 * Runnable that passes true to onReturnPowerOffIccResult of the static UMSSwipeICCImpl.delegate
 * when run.
 */
package com.chinaums.xgdswipe.apiimpl;

/**
 * Reports the card powered off.
 */
class PowerOffIccTask implements Runnable {

	final UMSSwipeICCImpl impl;

	PowerOffIccTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnPowerOffIccResult(true);
	}
}
