/*
 * Ends the transaction as TERMINATED using a fresh map holding errCode -3 and a timeout message,
 * not resultMap. PinpadCallback posts it for unlisted result codes in the busy flow.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

import java.util.Hashtable;

class PinTimeoutTask implements Runnable {
	
	final PinpadCallback outer;

	PinTimeoutTask(PinpadCallback pinpadCallback)
	{
		this.outer = pinpadCallback;
	}

	@Override
	public void run() {
		Hashtable<String, String> mapTimeout = new Hashtable<String, String>();
		mapTimeout.put("errCode", "-3");
		mapTimeout.put("errInfo", "输入密码超时");
		UMSSwipeICCImpl.delegate.onReturnTransactionResult(UMSSwipeBasic.TransactionResult.TERMINATED, mapTimeout);
	}

}
