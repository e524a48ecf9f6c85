package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

/**
 * Reports a master key index with no key (-7001).
 */
class LoadWKeyIndexErrorTask implements Runnable {

	final UMSSwipeICCImpl impl;

	LoadWKeyIndexErrorTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onError(UMSSwipeBasic.ErrorCode.INPUT_INVALID, "主密钥索引错误");
	}
}
