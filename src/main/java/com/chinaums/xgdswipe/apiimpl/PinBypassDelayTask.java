/*
 * Reports BYPASS with empty strings. PinpadCallback posts it 200 ms after retCode -7005 outside
 * the busy flow.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

class PinBypassDelayTask implements Runnable {
	
	final PinpadCallback outer;

	PinBypassDelayTask(PinpadCallback pinpadCallback)
	{
		this.outer = pinpadCallback;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnPINResult(UMSSwipeBasic.PINResult.BYPASS, "", "");
	}

}
