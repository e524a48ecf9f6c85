package com.chinaums.swipe.util;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeICCDelegate;

import java.util.Hashtable;

/**
 * Reports a failed transaction with a table holding errCode and errInfo.
 */
class TransactionErrorNotifier implements Runnable {

	final UMSSwipeICCDelegate del;
	final UMSSwipeBasic.TransactionResult result;
	final Hashtable<String, String> data;

	TransactionErrorNotifier(UMSSwipeICCDelegate del, UMSSwipeBasic.TransactionResult result, Hashtable<String, String> data) {
		this.del = del;
		this.result = result;
		this.data = data;
	}

	@Override
	public void run() {
		del.onReturnTransactionResult(result, data);
	}
}
