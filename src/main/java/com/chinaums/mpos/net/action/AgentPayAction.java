/*
 * Defines a payment-stage request with message type 21000515 under function code 81010001, holding
 * card track, IC card, PIN, key-serial and account fields. It is paired with an AgentPayResponse
 * that adds saleType to PayResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.PayResponse;

public class AgentPayAction
{

	public static class AgentPayRquest extends BaseRequest
	{
		/**
		 * Captured from ConfigManager at construction time.
		 */
		public String orderSource = ConfigManager.getOSType();

		public String authData;

		public String userName;
		
		public String msgType = "21000515";

		public String saleType;
		
		public String boxId;
		
		public String trackKsn;
		
		public String personIdData;
		
		public String personIdDataKsn;
		
		public String orderId;
		
		public String track2DataKsn;
		
		public String pAccount;
		
		public String carderMobileId;
		
		public String voucherType;
		
		public String icCardDataKsn;
		
		public String userIdNum;
		
		public String icCardData;
		
		public String icCardSn;
		
		/**
		 * Unlike several sibling requests, currencyCode has no default here, so it stays null
		 * unless the caller sets it.
		 */
		public String currencyCode;
		
		public String track2;
		
		public String track3;
		
		public String msgAuthCode;
		
		public String acctAuthCode;
		
		public String authRandomNum;
		
		public String pinKsn;
		
		public String dealerCode;
		
		public String accountNo;
		
		public String expiDate;
		
		public String cvn2;
		
		public String voucherId;
		
		/**
		 * Initialised during construction by dereferencing SessionManager.getUserInfo(), so
		 * building this request while that call returns null throws NullPointerException.
		 */
		public String mobileId = SessionManager.getUserInfo().mobile;
		
        @Override
        public String getFunctionCode()
        {
            return "81010001";
        }
	}
	
	public static class AgentPayResponse extends PayResponse
	{
		public String saleType;
	}
	
}
