/*
 * Builds a general reversal request for an order, with fixed sale type, OS source and reverse
 * type. The reply is a ReverseResponse subclass that adds nothing.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.ReverseResponse;

/**
 * 通用冲正
 */
public class GeneralReverseAction {
	public static class Request extends BaseRequest {
		public String msgType = "41000500";
		public String orderId;
		public String saleType = "0";  //saleType --> 0 消费或存折缴费
		public String orderSource = ConfigManager.getOSType();
		/**
		 * Fixed at pay for every reversal built from this class; a caller must overwrite it to
		 * send any other type.
		 */
		public String reverseType = "pay";
		
		@Override
		public String getFunctionCode() {
			return "81010005";
		}
	}
	
	public static class Response extends ReverseResponse {

	}

}
