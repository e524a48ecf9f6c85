/*
 * Sends a request with message type 21000507 under function code 81010001, carrying card track, IC
 * card, PIN and key-serial fields. It reads a balance string in addition to PayResponse's fields,
 * and BalanceInquiryOrderAction uses the matching 61000507 type.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.PayResponse;

public class BalanceInquiryAction
{

	public static class BalanceInquiryRequest extends BaseRequest
	{
		public String userName;
		
		public String dealerCode;
		
		public String msgType = "21000507";
		
		public String voucherType;
		
		public String accountNo;
		
		public String saleType;
		
		public String boxId;
		
		public String track3;
		
		public String track2;
		
		public String voucherId;
		
		public String msgAuthCode;
		
		public String orderId;
		
		public String pAccount;
		
		public String personIdDataKsn;
		
		public String authRandomNum;
		
		public String cvn2;
		
		public String acctAuthCode;
		
		public String currencyCode;
		
		public String track2DataKsn;
		
		public String carderMobileId;
		
		public String icCardDataKsn;
		
		public String personIdData;
		
		public String icCardData;
		
		public String expiDate;
		
		public String authData;
		
		public String trackKsn;
		
		public String pinKsn;
		
		public String icCardSn;
		
		/**
		 * Set at construction from SessionManager.getUserInfo().mobile, so building this request
		 * needs that call to return a non-null user info, or a NullPointerException follows.
		 */
		public String mobileId = SessionManager.getUserInfo().mobile;
		
        @Override
        public String getFunctionCode()
        {
            return "81010001";
        }
	}
	
	public static class BalanceInquiryResponse extends PayResponse
	{
		public String balance;
	}
}
