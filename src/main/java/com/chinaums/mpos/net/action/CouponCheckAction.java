/*
 * Declares the request and response bodies of a coupon check. The request carries the coupon
 * number, the cashier and a fixed message type, and reports its own function code. The response
 * brings back the consumption code, its use counts, message header fields and several pos fields
 * that describe the coupon.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.PayResponse;

public class CouponCheckAction {
	public static class CouponCheckRequest extends BaseRequest {
		public String msgType = "79947002";
		
		public String couponNo;
		public String operator;//收银员号
		/**
		 * Read from ConfigManager once, when the request object is built, so each request keeps
		 * the OS type that held at that moment.
		 */
		public String orderSource = ConfigManager.getOSType();
		@Override
		public String getFunctionCode() {
			return "81030001";
		}
	}

	public static class CouponCheckResponse extends PayResponse {
		public String tdCode;			// 消费码
		public String spContact; 		// 联系人信息
		public String spChnlNo; 		// 商户渠道号
		public String reqSerialNo; 		// 日志编码
		public String UsedTimes; 		// 一消费码累计已消费次数
		public String ResidueTimes; 	// 一消费码累计消费剩余次数
		public String msgSender; 		// 报文发送方标识
		public String msgSysSn; 		// 系统类型
		public String msgRspCode; 		// 响应码
		public String msgRspDesc; 		// 对响应码的描述
		public String msgTxnCode;		// 请求消息类型
		public String msgFlg; 			// 同步异步标记
		public String msgTime; 			// 响应时间
		public String msgType;
		
		/** 查询时, 返回的对应的券的域. 需要解析 **/
		public String posDisplay;
		/**
		 * Like posDisplay, these stay as raw strings here; any parsing happens outside this class.
		 */
		public String posMktAd;
		public String posAd;
		public String posEventTitle;
		public String posReceipt;
	}
}
