/*
 * Runnable that ends the transaction as TERMINATED through the static UMSSwipeICCImpl.delegate,
 * handing it a map with errCode -6999 and the matching message.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

import java.util.Hashtable;

/**
 * Ends the transaction when the online result handed in was null.
 */
class OnlineResultMissingTask implements Runnable {

	final UMSSwipeICCImpl impl;

	OnlineResultMissingTask(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		// A new map is built on each run.
		Hashtable<String, String> map = new Hashtable<String, String>();
		map.put("errCode", "-6999");
		map.put("errInfo", "联机结果为空");
		UMSSwipeICCImpl.delegate.onReturnTransactionResult(UMSSwipeBasic.TransactionResult.TERMINATED, map);
	}
}
