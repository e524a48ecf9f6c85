/*
 * Sends a request with message type 29905539 under function code 81010001, presetting saleType to
 * "5", permit to "1" and orderSource from ConfigManager, so the caller supplies only orderId. The
 * response returns orderId and memo over NormalResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

public class CashierAgriculturalPaymentPayAction
{

	public static class CashierAgriculturalPaymentPayRequest extends BaseRequest
	{
		public String msgType = "29905539";
		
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
	
	public static class CashierAgriculturalPaymentPayResponse extends NormalResponse
	{
		public String orderId;
		
		public String memo;
	}

}
