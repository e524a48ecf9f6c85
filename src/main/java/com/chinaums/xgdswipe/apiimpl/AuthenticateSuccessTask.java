/*
 * Passes the authentication data and device id, fixed at construction, to the static delegate when
 * run.
 */
package com.chinaums.xgdswipe.apiimpl;

/**
 * Reports the authentication data and the device id.
 */
class AuthenticateSuccessTask implements Runnable {

	final UMSSwipeICCImpl impl;
	final String authData;
	final String deviceId;

	AuthenticateSuccessTask(UMSSwipeICCImpl impl, String authData, String deviceId) {
		this.impl = impl;
		this.authData = authData;
		this.deviceId = deviceId;
	}

	@Override
	public void run() {
		// The two values go out in the order they were stored: data first, then the device id.
		UMSSwipeICCImpl.delegate.onReturnAuthenticateDeviceResult(authData, deviceId);
	}
}
