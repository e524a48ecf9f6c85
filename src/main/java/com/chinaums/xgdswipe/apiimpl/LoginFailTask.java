package com.chinaums.xgdswipe.apiimpl;

/**
 * Reports that the terminal service refused the login.
 */
class LoginFailTask implements Runnable {

	final UMSSwipeICCImpl impl;

	LoginFailTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onDeviceDisconnected();
	}
}
