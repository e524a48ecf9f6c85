/*
 * Sends an order state change with state preset to CANCELED, message type 71000555 and function
 * code 81010004; the response carries only the fields inherited from NormalResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

public class CancelAgentPayAction
{

	public static class CancelAgentPayRequest extends BaseRequest
	{
		public String msgType = "71000555";
		
		public String orderId;
		
		public String state = "CANCELED";
		
        @Override
        public String getFunctionCode()
        {
            return "81010004";
        }
	}
	
	public static class CancelAgentPayResponse extends NormalResponse
	{
	}
}
