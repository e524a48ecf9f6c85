package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

/**
 * Reports an exception of the terminal service as a device error.
 */
class ErrorNotifyTask implements Runnable {

	final UMSSwipeICCImpl impl;

	ErrorNotifyTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onError(UMSSwipeBasic.ErrorCode.DEVICE_ERROR, "设备异常");
	}
}
