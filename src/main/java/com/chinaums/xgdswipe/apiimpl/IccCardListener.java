/*
 * Handles the result of the contact IC card search. On code 0, it calls a() on the other reader,
 * reports the card type and starts the EMV handler with the amount, the option name and its code.
 * A timeout is only logged, and any other code is reported as a bad swipe. Exceptions go to
 * impl.handleException.
 */
package com.chinaums.xgdswipe.apiimpl;

import android.os.Bundle;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.swipe.util.LogUtil;
import com.chinaums.swipe.util.SwipeUtil;

/**
 * 接触式IC卡寻卡回调：找到卡后停止另一个读卡器并启动PBOC流程
 */
class IccCardListener implements com.ums.upos.uapi.device.reader.icc.b {

	/**
	 * 主类引用
	 */
	final UMSSwipeICCImpl impl;

	IccCardListener(UMSSwipeICCImpl impl) {
		this.impl = impl;
	}

	/**
	 * The card type this listener reports on success; it is also used in the log line.
	 */
	UMSSwipeBasic.CheckCardResult cardResult() {
		return UMSSwipeBasic.CheckCardResult.ICC;
	}

	/**
	 * The second IC reader, on which a() is called once this one has found a card.
	 */
	com.ums.upos.uapi.device.reader.icc.a otherReader() {
		return impl.iccReader2;
	}

	@Override
	public void a(int retCode, String cardType) {
		try {
			LogUtil.info("UMSSwipeICCImpl", cardResult() + "寻卡返回结果retCode:" + retCode + " cardType:" + cardType);
			if (retCode == 0) {
				otherReader().a();
				SwipeUtil.notifyCheckCardResult(UMSSwipeICCImpl.delegate, cardResult(), impl.resultMap);
				Bundle params = new Bundle();
				params.putLong("amount", impl.amount);
				params.putString("pbocOption", impl.pbocOption.name());
				params.putByte("transType", SwipeUtil.pbocOptionCode(impl.pbocOption));
				int ret = impl.emvHandler.a(params, impl.emvListener);
				// A nonzero start code ends the transaction as TERMINATED, with that code passed
				// as text.
				if (ret != 0) {
					SwipeUtil.notifyTransactionError(UMSSwipeICCImpl.delegate, UMSSwipeBasic.TransactionResult.TERMINATED,
							String.valueOf(ret), "PBOC流程启动失败");
				}
			} else if (retCode == -3) {
				// Code -3 is only logged, and the delegate hears nothing.
				LogUtil.error("UMSSwipeICCImpl", "----IC卡寻卡超时");
			} else {
				SwipeUtil.notifyCheckCardResult(UMSSwipeICCImpl.delegate, UMSSwipeBasic.CheckCardResult.BAD_SWIPE, impl.resultMap);
			}
		} catch (Exception e) {
			impl.handleException(e);
		}
	}
}
