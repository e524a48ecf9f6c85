/*
 * Reports ENTERED to the delegate with impl.pinKsn, and with impl.mobileData placed before the PIN
 * hex. Both impl fields are read when the task runs, 200 ms after posting.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

class PinEnteredTask implements Runnable {
	
	final PinpadCallback outer;
	final String encryptedPin;

	PinEnteredTask(PinpadCallback pinpadCallback,String encryptedPin)
	{
		this.outer = pinpadCallback;
		this.encryptedPin = encryptedPin;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnPINResult(UMSSwipeBasic.PINResult.ENTERED, this.outer.impl.pinKsn, this.outer.impl.mobileData + this.encryptedPin);
	}

}
