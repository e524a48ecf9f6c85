package com.chinaums.xgdswipe.apiimpl;

/**
 * Reports the logout from the terminal service.
 */
class DeviceDisconnectedTask implements Runnable {

	final UMSSwipeICCImpl impl;

	DeviceDisconnectedTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onDeviceDisconnected();
	}
}
