/*
 * Gives requests a default failure path: subclasses still supply onSuccess, while errors show the
 * given message and timeouts show a fixed timeout text, both through the dialog manager. Any
 * exception raised while showing the hint is logged and swallowed, so it never reaches the network
 * code that invoked the callback.
 */
package com.chinaums.dynamic.net;

import android.content.Context;

import com.chinaums.dynamic.cons.DynamicConst;
import com.chinaums.dynamic.manager.DynamicDialogManager;
import com.chinaums.dynamic.net.base.IHttpResponse;
import com.chinaums.dynamic.util.MyDynBizLog;

/**
 * 针对一些操作的错误信息处理，默认弹出错误或超时信息
 * timeout为超时操作
 * 
 *
 */
public abstract class DefaultRequestCallback implements RequestCallback {

	@Override
	public void onError(Context context, String errorCode, String errorMessage, IHttpResponse originObj) {
		// 业务异常
		try {
			// 弹出默认消息框
			DynamicDialogManager.getInstance().showHint(context, errorMessage);
		} catch (Exception e1) {
			MyDynBizLog.e("", e1);
		}
	}

	@Override
	public void onTimeout(Context context) {
		//超时
		try {
			// 弹出超时消息框
			DynamicDialogManager.getInstance().showHint(context, DynamicConst.Message.CONNECT_TIMEOUT);
		} catch (Exception e1) {
			MyDynBizLog.e("", e1);
		}
	}

}
