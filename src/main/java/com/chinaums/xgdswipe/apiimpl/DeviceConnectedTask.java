/*
 * When run, tells the static delegate that the device check found the terminal connected.
 */
package com.chinaums.xgdswipe.apiimpl;

/**
 * Answers checkDevice: the terminal is connected.
 */
class DeviceConnectedTask implements Runnable {

	final UMSSwipeICCImpl impl;

	DeviceConnectedTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnCheckDeviceResult(true);
	}
}
