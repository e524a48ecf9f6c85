/*
 * Runnable that passes the master-key-loaded text to onDisplayText of the static
 * UMSSwipeICCImpl.delegate when run.
 */
package com.chinaums.xgdswipe.apiimpl;

/**
 * Reports the master key loaded.
 */
class LoadMKeySuccessTask implements Runnable {

	final UMSSwipeICCImpl impl;

	LoadMKeySuccessTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onDisplayText("加载主密钥成功");
	}
}
