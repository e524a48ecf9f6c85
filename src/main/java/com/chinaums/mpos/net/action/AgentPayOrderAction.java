/*
 * Places an order with message type 61000515 under function code 81010003, the same message type
 * ClerkAgentPayOrderAction uses; the response returns orderId, orderTime and memo.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

public class AgentPayOrderAction
{

	public static class AgentPayOrderRquest extends BaseRequest
	{
		public String orderSource = ConfigManager.getOSType();
		
		public String amount;
		
		public String msgType = "61000515";
		
		/**
		 * transferAccount and userName start as empty strings rather than null.
		 */
		public String transferAccount = "";
		
		public String fee;
		
		public String userName = "";
		
        @Override
        public String getFunctionCode()
        {
            return "81010003";
        }
	}
	
	public static class AgentPayOrderResponse extends NormalResponse
	{
		public String orderId;
		
		public String orderTime;
		
		public String memo;
	}
}
