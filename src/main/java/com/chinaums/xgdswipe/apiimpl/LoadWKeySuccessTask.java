/*
 * Runnable that passes the working-keys-loaded text to onDisplayText of the static
 * UMSSwipeICCImpl.delegate when run.
 */
package com.chinaums.xgdswipe.apiimpl;

/**
 * Reports the working keys loaded.
 */
class LoadWKeySuccessTask implements Runnable {

	final UMSSwipeICCImpl impl;

	LoadWKeySuccessTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onDisplayText("加载工作密钥成功");
	}
}
