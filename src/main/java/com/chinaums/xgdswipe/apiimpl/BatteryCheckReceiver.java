/*
 * Reads the battery once before a card check, warns the delegate when the charge is under a tenth
 * of the scale, and then always starts the check with the option, type and params held since
 * construction.
 */
package com.chinaums.xgdswipe.apiimpl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.swipe.util.LogUtil;

import java.util.Hashtable;

/**
 * 检卡前读取一次电量：电量低于10%时提示，然后开始检卡
 */
class BatteryCheckReceiver extends BroadcastReceiver {

	final UMSSwipeICCImpl impl;
	final UMSSwipeBasic.PbocOption option;
	final UMSSwipeBasic.TransactionType type;
	final Hashtable<String, String> params;

	BatteryCheckReceiver(UMSSwipeICCImpl impl, UMSSwipeBasic.PbocOption option, UMSSwipeBasic.TransactionType type,
			Hashtable<String, String> params) {
		this.impl = impl;
		this.option = option;
		this.type = type;
		this.params = params;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The battery broadcast is sticky: it arrives once at registration, so one reading starts one check.
		context.unregisterReceiver(this);
		// Missing extras default to 100, so with neither one the reading is 100/100 and no warning
		// is sent.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		LogUtil.info("UMSSwipeICCImpl", "电量：" + level + "/" + scale);
		// Multiplying avoids integer division: level 9 of scale 100 gives 90 < 100, which is low;
		// level 10 gives 100, which is not.
		if (level * 10 < scale) {
			UMSSwipeICCImpl.delegate.onBatteryLow(UMSSwipeBasic.BatteryStatus.LOW);
		}
		UMSSwipeICCImpl.runCardCheck(impl, option, type, params);
	}
}
