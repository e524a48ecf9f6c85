/*
 * Logs the result of opening the cash box and passes any nonzero code to the delegate as an error;
 * 0 is silent.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.swipe.util.LogUtil;
import com.chinaums.swipe.util.SwipeUtil;

/**
 * 钱箱打开回调：失败时上报错误码
 */
class CashBoxListener implements com.ums.upos.uapi.device.cashbox.c {

	final UMSSwipeICCImpl impl;

	CashBoxListener(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	@Override
	public void a(int retCode) {
		LogUtil.info("UMSSwipeICCImpl", "打开钱箱结果：" + retCode);
		if (retCode != 0) {
			SwipeUtil.notifyErrorCode(UMSSwipeICCImpl.delegate, retCode);
		}
	}
}
