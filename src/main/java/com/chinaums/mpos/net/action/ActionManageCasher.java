/*
 * Sends operType together with casher id, name, state and password under function code 81010004
 * and message type 79903531; the Response carries only the fields inherited from NormalResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

public class ActionManageCasher
{

	public static class Request extends BaseRequest
	{
		
		public String operType;
		
		public String casherIdNo;
		
		public String casherName;
		
		public String casherState;
		
		public String passWord;
		
		public String msgType = "79903531";

		
        @Override
        public String getFunctionCode()
        {
            return "81010004";
        }
	}
	
	public static class Response extends NormalResponse
	{
	}
}
