/*
 * Receives the pin pad's result code and PIN block and turns them into delegate callbacks posted
 * to the main looper. impl.isBusy selects between two flows. When it is set, every branch clears
 * it and either continues the transaction (storing encPIN in impl.resultMap and requesting online
 * processing) or ends it with cancel or timeout. When it is clear, the outcome is reported as a
 * PIN result. Several posts are delayed 200 ms.
 */
package com.chinaums.xgdswipe.apiimpl;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.chinaums.swipe.util.HexCodec;
import com.chinaums.swipe.util.LogUtil;

/**
 * pin输入回调
 */
class PinpadCallback extends com.ums.upos.uapi.device.pinpad.b.a {
	
	/**
	 * 主类引用
	 */
	final UMSSwipeICCImpl impl;
	
	PinpadCallback(UMSSwipeICCImpl impl)
	{
		this.impl = impl;
	}
	
	@Override
	public void a(int retCode, byte[] entrypin) throws RemoteException
	{
		try {
			LogUtil.debug("UMSSwipeICCImpl", "retCode = " + retCode);
			if (null != entrypin)
			{
				if (entrypin.length > 0)
				{
					LogUtil.debug("UMSSwipeICCImpl", "输入的PIN密文 = " + HexCodec.bytesToHex(entrypin));
				}
			}
			
			// Example: retCode 0 with a non-empty, non-zero PIN block and isBusy false posts
			// PinEnteredTask with the hex after 200 ms. The same input with isBusy true stores
			// mobileData plus the hex as encPIN and posts OnlineAfterPinTask instead.
			switch (retCode) {
			case 0:
				if (null != entrypin) {
					if (entrypin.length > 0) {
						String pinData = HexCodec.bytesToHex(entrypin);
						LogUtil.debug("UMSSwipeICCImpl", "加密后的pin数据为：" + pinData);
						if (impl.isBusy)
						{
							LogUtil.debug("UMSSwipeICCImpl", "QPBOC强制联机PIN密文：" + impl.mobileData + pinData);
							// 被QPBOC强制联机交易后的密码数据赋值
							this.impl.isBusy = false;
							if ("0000000000000000".equals(pinData))
							{
								this.impl.resultMap.put("encPIN", "");
							}
							else
							{
								this.impl.resultMap.put("encPIN", this.impl.mobileData + pinData);
							}
							// 延迟200ms
							Handler handler = new Handler(Looper.getMainLooper());
							handler.postDelayed(new OnlineAfterPinTask(this), 200);
							// This break leaves the switch, so the non-busy reporting below is
							// skipped.
							break;
						}
						
						
						if ("0000000000000000".equals(pinData)) {
							// 全零PIN数据按无密码处理
							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new PinBypassTask(this));
						} else {
							// 延迟200ms
							Handler handler = new Handler(Looper.getMainLooper());
							handler.postDelayed(new PinEnteredTask(this,pinData), 200);
						}
					} else {
						// A null or empty PIN block with retCode 0 is reported as bypass without
						// delay.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new PinBypassEmptyTask(this));
					}
				} else {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new PinBypassEmptyTask(this));
				}
				break;
			case -7005:
				if (this.impl.isBusy) {
					this.impl.isBusy = false;
					this.impl.resultMap.put("encPIN", "");
					// 在发生QPBOC强制联机的情况下
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new QpbocOnlineTask(this), 200);
				}else{
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new PinBypassDelayTask(this), 200);
				}
				break;
			case -7006:
				if (this.impl.isBusy) {
					this.impl.isBusy = false;
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new TransactionCancelTask(this));
				} else {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new PinCancelDelayTask(this));
				}
				break;
			// For any other code, the busy flow ends with PinTimeoutTask (TERMINATED, errCode -3);
			// otherwise PinCancelTask is posted.
			default:
				if (this.impl.isBusy) {
					this.impl.isBusy = false;
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new PinTimeoutTask(this));
				} else {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new PinCancelTask(this));
				}
			}
		} catch (Exception e) {
			this.impl.handleException(e);
		}
	}

	@Override
	public void a(byte step) throws RemoteException {
		LogUtil.debug("UMSSwipeICCImpl", "输入(HEX) = {}:" + step);
	}
	
}
