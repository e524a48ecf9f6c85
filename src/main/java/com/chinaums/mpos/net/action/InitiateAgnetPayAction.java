/*
 * Starts an agent payment for an existing order id, tagged with the OS source. The response
 * returns the order id and a fee memo.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

/**
 * 电子付
 * 
 */
public class InitiateAgnetPayAction {
	public static class InitiateAgnetPayRequest extends BaseRequest {
		public String msgType = "19901534";
		
		public String orderId;
		
		/**
		 * Captured from ConfigManager when the request object is created.
		 */
		public String orderSource = ConfigManager.getOSType();
		
		@Override
		public String getFunctionCode() {
			return "81010002";
		}
	}
	
	public static class InitiateAgnetPayResponse extends NormalResponse {
		public String orderId;
		public String memo;// 手续费，元
	}

}
