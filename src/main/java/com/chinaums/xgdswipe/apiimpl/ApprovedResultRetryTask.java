/*
 * Reports an APPROVED transaction to the static delegate with the shared impl.resultMap. The map
 * is reached through outer.impl and read when the task runs, not when it is built.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

class ApprovedResultRetryTask implements Runnable {
	
	final EmvProcessListener outer;
	
	ApprovedResultRetryTask(EmvProcessListener outer){
		this.outer = outer;
	}
	
	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnTransactionResult(UMSSwipeBasic.TransactionResult.APPROVED, this.outer.impl.resultMap);
		}
}
