/*
 * Requests a payment QR code for a bill amount, member and counter, priced in currency code 156.
 * The response returns the bill number, QR code content, bill date and amount.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

public class GetQRCodeAction {
	
	public static class Request extends BaseRequest {
		public String msgType = "11000672";
		public String billDesc;
		/**
		 * The boxed Long here may be left null, unlike the primitive long in the response, which
		 * reads as 0 when the reply omits it.
		 */
		public Long amount;
		public Long originalAmount;
		public String memberId;
		public String counterNo;
		public String queryType;
		public String orderSource = ConfigManager.getOSType();
		public String notifyUrl;
		public String currencyCode = "156";// 人民币标识
		
		@Override
		public String getFunctionCode() {
			return "81010002";
		}
		
	}
	
	public static class Response extends NormalResponse {
		public String billNo;
		public String billQRCode;
		public String billDate;
		public long amount;
	}

}
