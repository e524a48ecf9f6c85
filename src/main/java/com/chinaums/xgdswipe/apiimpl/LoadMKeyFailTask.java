package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

/**
 * Reports that the PIN pad refused the master key.
 */
class LoadMKeyFailTask implements Runnable {

	final UMSSwipeICCImpl impl;

	LoadMKeyFailTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onError(UMSSwipeBasic.ErrorCode.DEVICE_ERROR, "加载主密钥失败");
	}
}
