/*
 * Places an order with message type 61000515, the same as AgentPayOrderAction, but builds on
 * OrderRequest instead of BaseRequest. It uses function code 81010003 and returns orderId,
 * orderTime and memo.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.NormalResponse;
import com.chinaums.mpos.net.base.OrderRequest;

public class ClerkAgentPayOrderAction
{

	public static class ClerkAgentPayOrderRequest extends OrderRequest
	{
		public String msgType = "61000515";
		
		public String transferAccount;
		
		public String fee;
		
		public String userName;
		
        @Override
        public String getFunctionCode()
        {
            return "81010003";
        }
	}
	
	public static class ClerkAgentPayOrderResponse extends NormalResponse
	{
		public String orderId;
		
		public String orderTime;
		
		public String memo;
	}
}
