package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

/**
 * Reports that the PIN pad refused a working key.
 */
class LoadWKeyFailTask implements Runnable {

	final UMSSwipeICCImpl impl;

	LoadWKeyFailTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onError(UMSSwipeBasic.ErrorCode.DEVICE_ERROR, "加载工作密钥失败");
	}
}
