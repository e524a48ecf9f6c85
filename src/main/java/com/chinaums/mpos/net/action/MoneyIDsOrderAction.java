/*
 * Submits a charity payment order through OrderRequest with one extra field.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.OrderRequest;
import com.chinaums.mpos.net.base.PayResponse;

/**
 *  公益支付
 *
 */
public class MoneyIDsOrderAction {
	public static class Request extends OrderRequest {
		public String msgType = "69901554";
		public String guanzihao;
		@Override
		public String getFunctionCode() {
			return "81010003";
		}
	}
	
	/**
	 * Extends PayResponse rather than OrderResponse and adds the order time and packet count.
	 */
	public static class Response extends PayResponse {
		public String orderTime;   //订单时间
		public String packetNo;   //红包个数
	}

}
