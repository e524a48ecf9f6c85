/*
 * Sends a request with message type 29901534 under function code 81010001, with saleType preset to
 * "5" and permit to "1", leaving orderId for the caller; the response is PayResponse unchanged.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.PayResponse;

public class ClerkAgentPayAction
{

	public static class ClerkAgentPayRequest extends BaseRequest
	{
		public String msgType = "29901534";
		
		public String saleType = "5";//交易类型
		
		public String permit = "1";
		
		public String orderSource = ConfigManager.getOSType();
		
		public String orderId;
		
        @Override
        public String getFunctionCode()
        {
            return "81010001";
        }
	}
	
	public static class ClerkAgentPayResponse extends PayResponse
	{
	}
}
