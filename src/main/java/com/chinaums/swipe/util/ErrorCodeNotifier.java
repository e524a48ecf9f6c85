package com.chinaums.swipe.util;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeICCDelegate;

/**
 * Reports a device error code (for example of the cash box) as a device error.
 */
class ErrorCodeNotifier implements Runnable {

	final UMSSwipeICCDelegate del;
	final int errCode;

	ErrorCodeNotifier(UMSSwipeICCDelegate del, int errCode) {
		this.del = del;
		this.errCode = errCode;
	}

	@Override
	public void run() {
		del.onError(UMSSwipeBasic.ErrorCode.DEVICE_ERROR, String.valueOf(errCode));
	}
}
