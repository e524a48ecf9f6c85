/*
 * Builds a mobile banking payment on top of PayRequest, with coupon, terminal id and a fixed pay
 * type. The reply is a PayResponse subclass that adds nothing.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.PayRequest;
import com.chinaums.mpos.net.base.PayResponse;

/**
 *  手机支付
 *
 */
public class MobilePayAction {
   public static class Request extends PayRequest {
		
		public String coupon;
		public String terminalId;//终端号
		
		/**
		 * Defaults to 3 for every request built here.
		 */
		public String payType = "3";//手机银行
		
		public String accountNo = "dshfghds123123";//手机银行传入的随机串
		
		@Override
		public String getFunctionCode() {
			return "81010001";
		}
	}
   
   public static class Response extends PayResponse {
	   
   }
   

}
