/*
 * Reports PIN entry as CANCEL with empty strings. PinpadCallback posts it for unlisted result
 * codes outside the busy flow.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

class PinCancelTask implements Runnable {
	
	final PinpadCallback outer;

	PinCancelTask(PinpadCallback pinpadCallback)
	{
		this.outer = pinpadCallback;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnPINResult(UMSSwipeBasic.PINResult.CANCEL, "", "");
	}

}
