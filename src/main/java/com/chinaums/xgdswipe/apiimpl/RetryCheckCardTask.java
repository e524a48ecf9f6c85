package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

import java.util.Hashtable;

/**
 * Hands over the transaction left unconfirmed in the temp file: first as PENDING_PROCESS, then as
 * TERMINATED with its data, so the app uploads it before a new check-card.
 */
class RetryCheckCardTask implements Runnable {

	final UMSSwipeICCImpl impl;
	final Hashtable<String, String> pendingData;

	RetryCheckCardTask(UMSSwipeICCImpl impl, Hashtable<String, String> pendingData) {
		this.impl = impl;
		this.pendingData = pendingData;
	}

	@Override
	public void run() {
		Hashtable<String, String> data = pendingData == null ? new Hashtable<String, String>() : pendingData;
		UMSSwipeICCImpl.delegate.onReturnCheckCardResult(UMSSwipeBasic.CheckCardResult.PENDING_PROCESS, data);
		UMSSwipeICCImpl.delegate.onReturnTransactionResult(UMSSwipeBasic.TransactionResult.TERMINATED, data);
	}
}
