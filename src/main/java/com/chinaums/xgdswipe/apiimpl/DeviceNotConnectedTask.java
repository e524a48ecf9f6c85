package com.chinaums.xgdswipe.apiimpl;

/**
 * Reports that no terminal session is open.
 */
class DeviceNotConnectedTask implements Runnable {

	final UMSSwipeICCImpl impl;

	DeviceNotConnectedTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onNoDeviceDetected();
	}
}
