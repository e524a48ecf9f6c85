package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.QueryResponse;

/**
 *  交易费率查询
 *
 */
public class CreditCardRefundFeeAction {
	public static class Request extends BaseRequest {
		public String msgType = "11000302";
		public String creditCardNo;  //信用卡卡号
		public String amount;  //金额
		public String mobileId;   //手机号
	
		@Override
		public String getFunctionCode() {
			return "81010002";
		}
	}
	
	public static class Response extends QueryResponse {
		/**
		 * Fen held as a string. For example, 12.50 yuan arrives as "1250", so parse it before
		 * adding it to other amounts.
		 */
		public String commission;    //	手续费             long	金额为分
		public String creditCardNo;  //信用卡卡号
		public String mobileId;      //    用户手机号
		public String totalAmount;   //    合计金额        long 金额为分
		public String termInfo;      //    终端信息（实际上是终端编号）
		public String amount;        //    金额             long   金额为分
		public String memo;
	}

}
