/*
 * Pages through a list: the Request carries time, pageIndex and pageSize as strings under function
 * code 81010004 and message type 79902531, and the Response returns a List of Casher with pageNo
 * and an integer totalAcount.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

public class ActionGetCashiers
{

	public static class Request extends BaseRequest
	{
		public String time;
		
		public String pageIndex;
		
		public String pageSize;
		
		public String msgType = "79902531";

        @Override
        public String getFunctionCode()
        {
            return "81010004";
        }
	}
	
	public static class Response extends NormalResponse
	{
		public List<Casher> casherList;
		
		public String pageNo;
		
		public int totalAcount;
	}
}
