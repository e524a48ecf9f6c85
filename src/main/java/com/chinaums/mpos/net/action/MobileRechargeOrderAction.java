/*
 * Submits a mobile top-up order with the target number and operator id. The reply is an empty
 * OrderResponse subclass.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.OrderRequest;
import com.chinaums.mpos.net.base.OrderResponse;

/**
 *  提交手机号订单信息
 *
 */
public class MobileRechargeOrderAction {
	public static class Request extends OrderRequest {
		public String msgType = "61000200";
		public String mobiNoRecharge;
		public String mobileOperatorId;  //手机运营商ID
		@Override
		public String getFunctionCode() {
			return "81010003";
		}
	}
	
	public static class Response extends OrderResponse {

	}

}
