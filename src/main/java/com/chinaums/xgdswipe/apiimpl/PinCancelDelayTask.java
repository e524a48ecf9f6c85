/*
 * Reports CANCEL with empty strings. PinpadCallback posts it without delay for retCode -7006
 * outside the busy flow.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

class PinCancelDelayTask implements Runnable {
	
	final PinpadCallback outer;

	PinCancelDelayTask(PinpadCallback pinpadCallback)
	{
		this.outer = pinpadCallback;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnPINResult(UMSSwipeBasic.PINResult.CANCEL, "", "");
	}

}
