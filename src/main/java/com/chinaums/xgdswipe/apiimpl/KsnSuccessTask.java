package com.chinaums.xgdswipe.apiimpl;

import java.util.Hashtable;

/**
 * Reports the KSN table with the device id.
 */
class KsnSuccessTask implements Runnable {

	final UMSSwipeICCImpl impl;
	final Hashtable ksnInfo;

	KsnSuccessTask(UMSSwipeICCImpl impl, Hashtable ksnInfo) {
		this.impl = impl;
		this.ksnInfo = ksnInfo;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnKsn(ksnInfo);
	}
}
