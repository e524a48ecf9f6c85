/*
 * Request and response shapes for booking a third-party merchant order: the request carries the
 * merchant order ID, description, notify URL and operator, and is sent under function code
 * 81010003.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.OrderRequest;
import com.chinaums.mpos.net.base.OrderResponse;

public class ThirdPartyBookOrderAction {

	public static class Request extends OrderRequest
	{
		public String msgType = "61000540";
		public String merOrderId;
		public String merOrderDesc;
		public String notifyUrl;
		public String noDetailInfo;
		public String operator;
		
		@Override
		public String getFunctionCode() {
			return "81010003";// 交易接口
		}
		
	}
	
	public static class Response extends OrderResponse {
	}
	
	
}
