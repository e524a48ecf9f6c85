/*
 * Updates an order's receipt signing state, sending the order ID, slip, phone number, signature
 * data and remark lines. The response is a plain OrderResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.model.SignRemarkInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.OrderResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReceiptSignStateUpdateAction {
	public static class Request extends BaseRequest {
		public String msgType = "11000553";
		public String orderId;
		public String salesSlip;
		public String phoneNumber;
		public String signState;
		public String signData;
		/**
		 * Sent under "salesSlipDetails", as in the other signing requests.
		 */
		@SerializedName("salesSlipDetails")
		public List<SignRemarkInfo> remarks;

		@Override
		public String getFunctionCode() {
			return "81010005";
		}

	}

	public static class Response extends OrderResponse {
	}
}
