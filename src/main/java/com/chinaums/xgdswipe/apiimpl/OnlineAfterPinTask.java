/*
 * Requests online processing with impl.resultMap after PinpadCallback has stored encPIN there in
 * the busy flow.
 */
package com.chinaums.xgdswipe.apiimpl;

class OnlineAfterPinTask implements Runnable {
	
	final PinpadCallback outer;

	OnlineAfterPinTask(PinpadCallback pinpadCallback)
	{
		this.outer = pinpadCallback;
	}

	@Override
	public void run() {
		// 通知联机
		UMSSwipeICCImpl.delegate.onRequestOnlineProcess(this.outer.impl.resultMap);
	}

}
