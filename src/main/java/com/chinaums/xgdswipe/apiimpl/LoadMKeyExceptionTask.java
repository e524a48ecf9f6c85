package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

/**
 * Reports that loading the master key broke off.
 */
class LoadMKeyExceptionTask implements Runnable {

	final UMSSwipeICCImpl impl;

	LoadMKeyExceptionTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onError(UMSSwipeBasic.ErrorCode.DEVICE_ERROR, "加载主密钥异常");
	}
}
