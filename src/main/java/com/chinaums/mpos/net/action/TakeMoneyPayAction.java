/*
 * Request and response shapes for a 代付付款 call: the request adds a message type, order ID and
 * packet number to the order fields and is sent under function code 81010001.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.NormalResponse;
import com.chinaums.mpos.net.base.OrderRequest;

/**
 * 代付付款
 * 
 *
 */
public class TakeMoneyPayAction {

	public static class TakeMoneyPayRequest extends OrderRequest
	{
		public String msgType = "29901554";
		public String orderId;
		public String packetNo;

		@Override
		public String getFunctionCode() {
			return "81010001";// 交易接口
		}
		
	}
	
	public static class TakeMoneyPayResponse extends NormalResponse {
		public String guanzihao;
		public String packetNo;
	}
	
	
}
