/*
 * Sends signature data and remarks for an order's receipt, with SMS sending off by default. The
 * response is a plain OrderResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.model.SignRemarkInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.OrderResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SendEcashReceiptSignAction {
	public static class Request extends BaseRequest {
		public String msgType = "49905535";
		public String orderId;
		public String phoneNumber;
		// 0:不发送
		public String needSendSms = "0";
		/**
		 * Has no default, so it is null until the caller sets it.
		 */
		public String signData;
		@SerializedName("salesSlipDetails")
		public List<SignRemarkInfo> remarks;

		@Override
		public String getFunctionCode() {
			return "81010005";
		}

		@Override
		public String toString() {
			// Prints only remarks, msgType and needSendSms, and leaves out orderId, phoneNumber
			// and signData.
			return "Request [remarks=" + remarks + ", msgType=" + msgType
					+ ", needSendSms=" + needSendSms + "]";
		}

	}

	public static class Response extends OrderResponse {

	}
}
