/*
 * Reports an APPROVED transaction result to the delegate with impl.resultMap, reached through the
 * EMV listener and read when the task runs.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

class ApprovedResultTask implements Runnable {
	
	final EmvProcessListener outer;

	ApprovedResultTask(EmvProcessListener outer){
		this.outer = outer;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnTransactionResult(UMSSwipeBasic.TransactionResult.APPROVED, this.outer.impl.resultMap);
		}
	}
