// Stand-in for the paying app's pay-center service (bound by action-less intent to com.sinonet.chinaums/...PayCenterService): takes the order Bundle and answers like the paying app.
package com.chinaums.thirdbiz.quickpay.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * payWithPayCenter answers the listener once: errCode "0000" (errInfo "支付成功") when the order carries every field
 * the paying app needs and an amount in fen above zero, else errCode "1001" with errInfo naming the fault.
 */
public class PayCenterService extends Service {

	private final IUmsPayCenterService.Stub binder = new IUmsPayCenterService.Stub() {
		@Override
		public void payWithPayCenter(Bundle order, IUmsPayCenterResultListener listener) throws RemoteException {
			Bundle result = new Bundle();
			String fault = null;
			for (String name : new String[] { "merchantId", "merchantUserId", "userId", "merOrderId", "amount", "sign", "notifyUrl" }) {
				String v = order.getString(name);
				if (fault == null && (v == null || v.length() == 0)) {
					fault = "缺少" + name;
				}
			}
			if (fault == null && !order.getString("amount").matches("[0-9]*[1-9][0-9]*")) {
				fault = "金额有误";
			}
			result.putString("errCode", fault == null ? "0000" : "1001");
			result.putString("errInfo", fault == null ? "支付成功" : fault);
			listener.umsServiceResult(result);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
