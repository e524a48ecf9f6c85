/*
 * Handles the result of a magnetic-card read by first calling a() on both IC card readers for
 * every retCode. On success it parses track 2 into impl.resultMap, passes a combined track string
 * through the pin pad, stores the result as encTrack2Ex and notifies MCR. Other codes map to
 * BAD_SWIPE or NONE, or only write a log line. Failures go to impl.handleException.
 */
package com.chinaums.xgdswipe.apiimpl;

import android.os.RemoteException;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.swipe.util.CardSwipeUtil;
import com.chinaums.swipe.util.HexCodec;
import com.chinaums.swipe.util.LogUtil;

/**
 * 磁条卡寻卡回调
 */
class MagCardReaderCallback extends com.ums.upos.uapi.device.reader.mag.d.a {
	
	/**
	 * 主类引用
	 */
	final UMSSwipeICCImpl impl;
	
	MagCardReaderCallback(UMSSwipeICCImpl impl)
	{
		this.impl = impl;
	}
	
	@Override
	public void a(int retCode, com.ums.upos.uapi.device.reader.mag.a magCardInfo)
	{
		try {
			LogUtil.debug("UMSSwipeICCImpl", "磁条卡寻卡返回结果retCode:" + retCode);
			// These calls run for every retCode, including the log-only -3 and -5001 branches,
			// before any result is reported.
			this.impl.iccReader2.a();
			this.impl.iccReader1.a();
			// 处理磁条卡信息
			if (retCode == 0) {
				LogUtil.debug("UMSSwipeICCImpl", "磁条卡返回结果");
				try {
					String track2 = magCardInfo.a();
					track2 = track2.trim();

					// 从二磁道获取卡号、有效期
					LogUtil.debug("UMSSwipeICCImpl", "二磁道数据长度：" + track2.length());
					// The separator is 'D' when present, otherwise '='. Example: for
					// 1234567890123456=2512101..., index is 16, so PAN is chars 0–15, expiry is
					// 2512 (chars 17–20) and service code is 101 (chars 21–23). With neither
					// separator, indexOf gives -1 and substring throws
					// StringIndexOutOfBoundsException, which the outer catch sends to
					// handleException.
					String equalFlag = track2.contains("D") ? "D" : "=";
					int index = track2.indexOf(equalFlag);
					String pan = track2.substring(0, index);
					String dateEnd = track2.substring(index + 1, index + 5);
					String serviceCode = track2.substring(index + 5, index + 8);
					LogUtil.debug("UMSSwipeICCImpl", "serviceCode=" + serviceCode);
					this.impl.resultMap.put("PAN", pan);
					this.impl.resultMap.put("maskedPAN", pan);
					this.impl.resultMap.put("expiryDate", dateEnd);
					this.impl.resultMap.put("serviceCode", serviceCode);

					final byte[] src = HexCodec.stringToBytes(track2);
					String track2Ascii = HexCodec.bytesToHex(src);
					LogUtil.debug("UMSSwipeICCImpl", "转换为ASCII 16进制磁道数据长度：" + track2Ascii.length());
					// The order orderIdHex, trackRandom, deviceId, then track data fixes the
					// layout of the string passed to pinPad.a together with trackKsn.
					String data = this.impl.orderIdHex + this.impl.trackRandom + this.impl.deviceId + track2Ascii;
					LogUtil.debug("UMSSwipeICCImpl", "拼接后的磁道数据长度：" + data.length());
					String track2Enc = this.impl.pinPad.a(com.ums.upos.uapi.device.pinpad.a.c, this.impl.trackKsn, data);
					this.impl.resultMap.put("encTrack2Ex", track2Enc);
					LogUtil.debug("UMSSwipeICCImpl", "加密后的磁道数据为：" + track2Enc);
					this.impl.resultMap.put("cardholderName", "");
					this.impl.resultMap.put("encTrack2RSA", "");
					CardSwipeUtil.notifyCheckCardResult(UMSSwipeICCImpl.delegate, UMSSwipeBasic.CheckCardResult.MCR, this.impl.resultMap);
				} catch (RemoteException | NullPointerException e) {
					LogUtil.logException("UMSSwipeICCImpl", e.toString(), e);
					this.impl.handleException(e);
				}
			} else if (retCode == -5999) { // 磁条卡读取信息错误
				LogUtil.error("UMSSwipeICCImpl", "返回的结果：其他错误");
				CardSwipeUtil.notifyCheckCardResult(UMSSwipeICCImpl.delegate, UMSSwipeBasic.CheckCardResult.BAD_SWIPE, this.impl.resultMap);
			} else if (retCode == -3) {
				LogUtil.error("UMSSwipeICCImpl", "----磁条卡寻卡超时");
			} else if (retCode == -5001) { // 没有刷卡
				LogUtil.error("UMSSwipeICCImpl", "----磁条卡无刷卡");
			} else {
				CardSwipeUtil.notifyCheckCardResult(UMSSwipeICCImpl.delegate, UMSSwipeBasic.CheckCardResult.NONE, this.impl.resultMap);
			}
		} catch (Exception e) {
			this.impl.handleException(e);
		}
	}
	
}
