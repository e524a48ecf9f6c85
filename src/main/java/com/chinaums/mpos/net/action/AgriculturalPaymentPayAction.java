/*
 * Sends a request with message type 21000538 under function code 81010001, carrying saleType,
 * boxId, orderId and personIdData, with currencyCode preset to "156"; the response adds nothing to
 * PayResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.PayResponse;

public class AgriculturalPaymentPayAction
{

	public static class AgriculturalPaymentPayRequest extends BaseRequest
	{
		public String msgType = "21000538";
		
		public String saleType;
		
		public String boxId;
		
		public String orderId;
		
		public String personIdData;
		
		public String currencyCode = "156";
		
        @Override
        public String getFunctionCode()
        {
            return "81010001";
        }
	}
	
	public static class AgriculturalPaymentPayResponse extends PayResponse
	{
	}
}
