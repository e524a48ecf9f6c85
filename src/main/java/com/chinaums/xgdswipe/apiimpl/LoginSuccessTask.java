package com.chinaums.xgdswipe.apiimpl;

/**
 * Reports the terminal connected after the login.
 */
class LoginSuccessTask implements Runnable {

	final UMSSwipeICCImpl impl;

	LoginSuccessTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onDeviceConnected();
	}
}
