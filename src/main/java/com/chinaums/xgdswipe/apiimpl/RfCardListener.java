/*
 * Contactless variant of IccCardListener: reports its card result as QPASS and names
 * impl.iccReader1 as the other reader.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

/**
 * 非接卡寻卡回调：与接触式相同，结果为QPASS
 */
class RfCardListener extends IccCardListener {

	RfCardListener(UMSSwipeICCImpl impl) {
		super(impl);
	}

	@Override
	UMSSwipeBasic.CheckCardResult cardResult() {
		return UMSSwipeBasic.CheckCardResult.QPASS;
	}

	@Override
	com.ums.upos.uapi.device.reader.icc.a otherReader() {
		return impl.iccReader1;
	}
}
