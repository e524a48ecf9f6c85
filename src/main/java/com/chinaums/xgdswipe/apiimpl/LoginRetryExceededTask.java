package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

/**
 * Reports that the login kept asking for a retry more than ten times.
 */
class LoginRetryExceededTask implements Runnable {

	final UMSSwipeICCImpl impl;

	LoginRetryExceededTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onError(UMSSwipeBasic.ErrorCode.TIMEOUT, "设备登录失败");
	}
}
