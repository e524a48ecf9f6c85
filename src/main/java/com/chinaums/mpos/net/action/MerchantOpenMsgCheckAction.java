/*
 * Checks a merchant's information before it is opened. The request repeats the business, identity,
 * address and bank fields of the merchant open request and adds the OS source. It uses its own
 * message type and has no referrer, agreement or image fields. The response carries a memo.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

/**
 * 商户信息检查
 * 
 */
public class MerchantOpenMsgCheckAction {
	public static class MerchantOpenMsgCheckRequest extends BaseRequest {
		
		public String msgType = "71000527";

		public String protocolId;
		public String merchantType = "MPOS";
		public String mcc;
		public int isFixPlace;
		public String branchId;
		public String requestType = "0";// 1-取值，0-提交

		public String merchantName;
		public String idName;
		public String idNo;
		public String contactTel;

		public String province;
		public String city;
		public String county;
		public String address;

		public String bankNo;
		public String bankName;
		public String accountName;
		public String accountNo;

		/**
		 * Session values are captured once, when this request is created, as in the merchant open
		 * request.
		 */
		public String userName = SessionManager.getLoginName();// 用户名
		public String factory = SessionManager.getManufacturer();// 厂商
		public String model = SessionManager.getModel();// 设备型号 （终端型号）
		public String seriaNo = SessionManager.getDeviceId();// 终端识别 （设备号）
		
		public String orderSource = ConfigManager.getOSType();

		@Override
		public String getFunctionCode() {
			return "81010004";
		}
	}

	public static class MerchantOpenMsgCheckResponse extends NormalResponse {
		public String memo;

		@Override
		public String toString() {
			return "MerchantOpenMsgCheckResponse [memo=" + memo + ", errCode="
					+ errCode + ", errInfo=" + errInfo + ", respCode="
					+ respCode + ", respInfo=" + respInfo + ", _rawJson="
					+ _rawJson + "]";
		}
	}

}
