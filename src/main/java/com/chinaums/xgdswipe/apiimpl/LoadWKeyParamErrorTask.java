/*
 * Runnable that, when run, reports an INPUT_INVALID error with the working-key-parameter message
 * through the static UMSSwipeICCImpl.delegate.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

/**
 * Reports missing working key parameters.
 */
class LoadWKeyParamErrorTask implements Runnable {

	final UMSSwipeICCImpl impl;

	LoadWKeyParamErrorTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onError(UMSSwipeBasic.ErrorCode.INPUT_INVALID, "加载工作密钥参数错误");
	}
}
