/*
 * Describes the JSON body of a card request with message type 29902500, sent under function code
 * 81010001 like the other payment-stage requests in this package. It carries card track, IC card,
 * PIN and key-serial fields. The nested Response adds nothing to PayResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.PayResponse;

public class AcquireCancelAction
{

	public static class Request extends BaseRequest
	{
		
		/**
		 * Read from ConfigManager when each Request is constructed, not when it is sent.
		 */
		public String orderSource = ConfigManager.getOSType();
		
		public String userName;
		
		public String dealerCode;
		
		public String amount;
		
		public String orderId;
		
		public String pAccount;
		
		public String saleType;
		
		public String boxId;
		
		public String msgType = "29902500";
		
		public String refId;
		
		public String track2DataKsn;
		
		public String trackKsn;
		
		public String icCardDataKsn;
		
		public String personIdDataKsn;
		
		public String pinKsn;
		
		/**
		 * Preset to "156"; a caller may overwrite it before sending.
		 */
		public String currencyCode = "156";
		
		public String personIdData;
		
		public String voucherId;
		
		public String msgAuthCode;
		
		public String track2;
		
		public String voucherNo;
		
		public String icCardSn;
		
		public String voucherType;
		
		public String authRandomNum;
		
		public String cvn2;
		
		public String authNo;
		
		public String icCardData;
		
		public String expiDate;
		
		public String authData;
		
        @Override
        public String getFunctionCode()
        {
            return "81010001";
        }
	}
	
	public static class Response extends PayResponse
	{
	}
	

}
