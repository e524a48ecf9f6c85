/*
 * Uploads a receipt signature for an order with a slip, optional phone number and remark lines.
 * The defaults allow repeated upload, send no SMS and let the upload update the order's signing
 * state.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.model.SignRemarkInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.OrderResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SendReceiptSignAction {
	public static class Request extends BaseRequest {
		public String msgType = "41000505";
		public String orderId;
		public String salesSlip;
		public String phoneNumber;
		// 0:不发送
		public String needSendSms = "0";
		public String signData;
		// 电子小票图片重复上传参数 是否重复上传 非必输，默认为“1”。1表示可以重复上传电子小票。
		public String repeat = "1";
		// 电子小票图片重复上传参数，当repeat = 0 时，电子小票图片上传成功后，是否修改订单电子小票上传状态。非必输，默认为0。0表示修改电子小票上传状态。1表示不修改电子小票上传状态。电子小票图片上传状态为2 已上传在其他签购单上。
		public String notUpdateSignState = "0";
		/**
		 * Uses the same "salesSlipDetails" key as the e-cash and state-update requests.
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
