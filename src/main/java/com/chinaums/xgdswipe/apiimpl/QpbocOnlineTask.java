/*
 * Posted 200 ms after a -7005 pin result in the busy flow. It requests online processing with
 * impl.resultMap, whose encPIN was just set to empty.
 */
package com.chinaums.xgdswipe.apiimpl;

import com.chinaums.swipe.util.LogUtil;

class QpbocOnlineTask implements Runnable
{

	final PinpadCallback outer;

	QpbocOnlineTask(PinpadCallback pinpadCallback)
	{
		this.outer = pinpadCallback;
	}

	@Override
	public void run()
	{
		LogUtil.debug("UMSSwipeICCImpl", "QPBOC强制联机" + UMSSwipeICCImpl.delegate);
		// 通知联机
		UMSSwipeICCImpl.delegate.onRequestOnlineProcess(this.outer.impl.resultMap);
	}

}
