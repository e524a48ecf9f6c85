package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

/**
 * Reports that the terminal gave no device information.
 */
class DeviceInfoFailTask implements Runnable {

	final UMSSwipeICCImpl impl;

	DeviceInfoFailTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onError(UMSSwipeBasic.ErrorCode.DEVICE_ERROR, "获取设备信息失败");
	}
}
