/*
 * Places an order with message type 61000538 under function code 81010003, carrying amount,
 * transferAccount, fee, userName and userIdNum. The response is OrderResponse unchanged, and
 * AgriculturalPaymentPayAction's request uses the same 538 suffix in 21000538.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.OrderResponse;

public class AgriculturalPaymentOrderAction
{

	public static class AgriculturalPaymentOrderRequest extends BaseRequest
	{
		public String orderSource = ConfigManager.getOSType();
		
		public String amount;
		
		public String msgType = "61000538";
		
		public String transferAccount;
		
		public String fee;
		
		public String userName;
		
		public String userIdNum;
		
        @Override
        public String getFunctionCode()
        {
            return "81010003";
        }
	}
	
	public static class AgriculturalPaymentOrderResponse extends OrderResponse
	{
	}
}
