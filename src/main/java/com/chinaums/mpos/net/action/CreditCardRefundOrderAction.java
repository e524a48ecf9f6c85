/*
 * Pairs a credit card repayment order request with an empty OrderResponse subclass. The request
 * adds the card, bank, SMS code and fee fields to those that OrderRequest supplies.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.OrderRequest;
import com.chinaums.mpos.net.base.OrderResponse;

/**
 *  提交信用卡还款订单
 *
 */
public class CreditCardRefundOrderAction {
	public static class Request extends OrderRequest {
		public String msgType = "61000302";
		public String billAmount;// 总费用
		public String creditCardNo;// 信用卡卡号
		public String mobileSMS;// 手机验证码
		public String creditCardBankName;// 银行名
		public String commission;// 手续费 long 金额为分

		@Override
		public String getFunctionCode() {
			return "81010003";
		}
	}

	/**
	 * Adds no fields, so every result value comes from OrderResponse.
	 */
	public static class Response extends OrderResponse {

	}
}
