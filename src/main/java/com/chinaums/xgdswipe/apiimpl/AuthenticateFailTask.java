/*
 * Tells the static delegate that device authentication gave no result, passing null for both the
 * data and the device id.
 */
package com.chinaums.xgdswipe.apiimpl;

/**
 * Reports a device authentication without data.
 */
class AuthenticateFailTask implements Runnable {

	final UMSSwipeICCImpl impl;

	AuthenticateFailTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnAuthenticateDeviceResult(null, null);
	}
}
