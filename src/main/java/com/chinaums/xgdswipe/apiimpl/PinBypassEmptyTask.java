/*
 * Reports BYPASS with empty strings. PinpadCallback posts it immediately when retCode 0 arrives
 * with a null or empty PIN block.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

class PinBypassEmptyTask implements Runnable {
	
	final PinpadCallback outer;

	PinBypassEmptyTask(PinpadCallback pinpadCallback)
	{
		this.outer = pinpadCallback;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnPINResult(UMSSwipeBasic.PINResult.BYPASS, "", "");
	}

}
