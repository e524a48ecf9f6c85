/*
 * Sends function code 81010004 with message type 79904531 and reads back a single casherIdNo
 * string in a NormalResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

/**
 * 获取收银员顺序号
 */
public class ActionGetCasherSerialNum
{

	public static class Request extends BaseRequest
	{
		public String msgType = "79904531";

        @Override
        public String getFunctionCode()
        {
            return "81010004";
        }
	}
	
	public static class Response extends NormalResponse
	{
		public String casherIdNo;
	}
}
