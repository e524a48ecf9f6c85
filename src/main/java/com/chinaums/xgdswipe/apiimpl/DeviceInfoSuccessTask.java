/*
 * When run, hands the device information table given at construction to the static delegate, as
 * the same Hashtable reference.
 */
package com.chinaums.xgdswipe.apiimpl;

import java.util.Hashtable;

/**
 * Reports the device information table.
 */
class DeviceInfoSuccessTask implements Runnable {

	final UMSSwipeICCImpl impl;
	final Hashtable deviceInfo;

	DeviceInfoSuccessTask(UMSSwipeICCImpl impl, Hashtable deviceInfo) {
		this.impl = impl;
		this.deviceInfo = deviceInfo;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnDeviceInfo(deviceInfo);
	}
}
