/*
 * Starts an agricultural payment for an existing order id. Its request and response have the same
 * shape as the agent payment, but the request uses a different message type.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

/**
 * 电子付
 * 
 */
public class InitiateAgriculturalPaymentAction {
	public static class InitiateAgriculturalPaymentRequest extends BaseRequest {
		public String msgType = "19901539";
		
		public String orderId;
		
		public String orderSource = ConfigManager.getOSType();
		
		@Override
		public String getFunctionCode() {
			return "81010002";
		}
	}
	
	public static class InitiateAgriculturalPaymentResponse extends NormalResponse {
		public String orderId;
		public String memo;// 手续费，元
	}

}
