package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

/**
 * Reports that the PIN pad could not be opened.
 */
class PinPadInitFailTask implements Runnable {

	final UMSSwipeICCImpl impl;

	PinPadInitFailTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onError(UMSSwipeBasic.ErrorCode.DEVICE_ERROR, "密码键盘初始化失败");
	}
}
