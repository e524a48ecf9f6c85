/*
 * Carries an IC card payment: order id, card data, the key serial numbers and electronic cash
 * verification fields. Sale type and control info default to fixed values, and the mobile number
 * is taken from the session.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.PayResponse;

/**
 * IC卡支付
 * 
 */
public class ICCardPayAction {
	public static class Request extends BaseRequest {
		public String orderId;
		public String currencyCode = "156";

		/**
		 * Read straight from the session's user info, so that info must exist when the request is
		 * built.
		 */
		public String mobileId = SessionManager.getUserInfo().mobile;// 手机号

		/**
		 * Has no default, unlike most requests here; it stays null unless the caller assigns it.
		 */
		public String msgType;

		public String secControlInfo = "1600000000000000"; // 控制信息

		public String icCardData;
		public String icCardSn; // 电子现金全流水号

		public String boxId;// 箱ID
		public String authData; // 电子现金验签数据

		public String authRandomNum; // 电子现金验签随机数
		public String trackKsn;

		public String pinKsn;
		public String dealerCode;
		public String personIdDataKsn;
		public String track2DataKsn;

		public String saleType = "10"; // 消费
		public String processCardCode;
		
		@Override
		public String getFunctionCode() {
			return "81010001";
		}
	}

	public static class Response extends PayResponse {
	}
}
