/*
 * Places an order for an amount with message type 61000537 under function code 81010003, sharing
 * the 537 suffix with AmountRechargePayAction's message type; orderSource is read from
 * ConfigManager at construction.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.OrderResponse;

public class AmountRechargeOrderAction
{

	public static class AmountRechargeOrderRequest extends BaseRequest
	{
		public String orderSource = ConfigManager.getOSType();

		public String amount;
		
		public String msgType = "61000537";

        @Override
        public String getFunctionCode()
        {
            return "81010003";
        }
	}
	
	public static class AmountRechargeOrderResponse extends OrderResponse
	{
	}
}
