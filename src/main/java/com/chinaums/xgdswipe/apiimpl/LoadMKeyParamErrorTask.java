/*
 * When run, tells the static delegate that the master key parameters are wrong, using
 * INPUT_INVALID rather than a device error.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

/**
 * Reports missing master key parameters.
 */
class LoadMKeyParamErrorTask implements Runnable {

	final UMSSwipeICCImpl impl;

	LoadMKeyParamErrorTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onError(UMSSwipeBasic.ErrorCode.INPUT_INVALID, "加载主密钥参数错误");
	}
}
