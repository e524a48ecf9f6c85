package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.swipe.util.HexCodec;

/**
 * Reports the card's answer to an APDU: response data followed by SW1 SW2.
 */
class ApduResponseTask implements Runnable {

	final UMSSwipeICCImpl impl;
	final byte[] response;
	final int length;

	ApduResponseTask(UMSSwipeICCImpl impl, byte[] response, int length) {
		this.impl = impl;
		this.response = response;
		this.length = length;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnApduResult(true, HexCodec.bytesToHex(response), length);
	}
}
