package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

/**
 * Reports that loading the working keys broke off.
 */
class LoadWKeyExceptionTask implements Runnable {

	final UMSSwipeICCImpl impl;

	LoadWKeyExceptionTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onError(UMSSwipeBasic.ErrorCode.DEVICE_ERROR, "加载工作密钥异常");
	}
}
