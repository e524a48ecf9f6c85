/*
 * Builds an order request on top of OrderRequest with message type 61000500, under function code
 * 81010003, which the order-stage requests in this package share; the Response inherits all of
 * OrderResponse unchanged.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.OrderRequest;
import com.chinaums.mpos.net.base.OrderResponse;

public class AcquireOrderAction
{

	public static class Request extends OrderRequest
	{
		public String payType;
		
		public String msgType = "61000500";
		
		public String operator = "001";
		
		public String remark;
		
		public String merOrderId;
		
		public String couponNo;
		
		public String orgId;
		
        @Override
        public String getFunctionCode()
        {
            return "81010003";
        }
	}
	
	
	public static class Response extends OrderResponse
	{
	}
}
