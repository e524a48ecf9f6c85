/*
 * Reports a cancelled transaction using a fresh map with errCode -8020 and an error text.
 * PinpadCallback posts it when retCode -7006 arrives in the busy flow.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

import java.util.Hashtable;

class TransactionCancelTask implements Runnable {
	
	final PinpadCallback outer;

	TransactionCancelTask(PinpadCallback pinpadCallback)
	{
		this.outer = pinpadCallback;
	}

	@Override
	public void run() {
		Hashtable<String, String> mapCancel = new Hashtable<String, String>();
		mapCancel.put("errCode", "-8020");
		mapCancel.put("errInfo", "交易被取消");
		UMSSwipeICCImpl.delegate.onReturnTransactionResult(UMSSwipeBasic.TransactionResult.CANCEL, mapCancel);
	}

}
