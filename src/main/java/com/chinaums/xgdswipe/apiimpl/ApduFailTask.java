package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.swipe.util.HexCodec;

/**
 * Reports a failed APDU exchange with the status words the card gave.
 */
class ApduFailTask implements Runnable {

	final UMSSwipeICCImpl impl;
	final com.ums.upos.uapi.card.cpu.a apdu;

	ApduFailTask(UMSSwipeICCImpl impl, com.ums.upos.uapi.card.cpu.a apdu) {
		this.impl = impl;
		this.apdu = apdu;
	}

	@Override
	public void run() {
		byte[] sw = {apdu.a(), apdu.b()};
		UMSSwipeICCImpl.delegate.onReturnApduResult(false, HexCodec.bytesToHex(sw), 2);
	}
}
