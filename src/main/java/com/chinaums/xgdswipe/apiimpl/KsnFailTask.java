package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

/**
 * Reports that the PIN pad gave no KSN.
 */
class KsnFailTask implements Runnable {

	final UMSSwipeICCImpl impl;

	KsnFailTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onError(UMSSwipeBasic.ErrorCode.DEVICE_ERROR, "获取KSN失败");
	}
}
