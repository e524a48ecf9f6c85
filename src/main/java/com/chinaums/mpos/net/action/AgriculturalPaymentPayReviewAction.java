/*
 * Sends a request with message type 29901539 under function code 81010001, where saleType is
 * preset to "5" and orderSource comes from ConfigManager. The caller fills permit, orderId and
 * personIdData, and the response returns orderId and memo on top of NormalResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

public class AgriculturalPaymentPayReviewAction
{

	public static class AgriculturalPaymentPayReviewRequest extends BaseRequest
	{
		public String msgType = "29901539";
		
		public String saleType = "5";//交易类型
		
		public String orderSource = ConfigManager.getOSType();
		
		public String orderId;
		
		public String permit;
		
		public String personIdData;
		
        @Override
        public String getFunctionCode()
        {
            return "81010001";
        }
	}
	
	public static class AgriculturalPaymentPayReviewResponse extends NormalResponse
	{
		public String orderId;
		
		public String memo;
	}
}
