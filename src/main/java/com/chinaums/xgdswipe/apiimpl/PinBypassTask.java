/*
 * Reports BYPASS with empty strings. PinpadCallback posts it when a successful PIN block's hex is
 * all zeros outside the busy flow.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

class PinBypassTask implements Runnable {
	
	final PinpadCallback outer;

	PinBypassTask(PinpadCallback pinpadCallback)
	{
		this.outer = pinpadCallback;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnPINResult(UMSSwipeBasic.PINResult.BYPASS, "", "");
	}

}
