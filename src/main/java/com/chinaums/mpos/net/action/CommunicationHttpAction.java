/*
 * Sends a request whose function code is not fixed: getFunctionCode returns commandId as the
 * caller set it, and null until then. dataJson holds an untyped Object as payload, and a
 * QueryResponse comes back.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.QueryResponse;

public class CommunicationHttpAction
{

	public static class Request extends BaseRequest
	{
		public String commandId;
		
		public Object dataJson;
		
		public String orderSource = ConfigManager.getOSType();
		
        @Override
        public String getFunctionCode()
        {
            return this.commandId;
        }
	}
	
	public static class Response extends QueryResponse
	{
	}
}
