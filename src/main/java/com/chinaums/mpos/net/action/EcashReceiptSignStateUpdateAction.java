/*
 * Describes the request that updates the signature state of an electronic cash receipt. It sends
 * the signature, remark list and card and batch data. Some fields are filled from the session when
 * the object is built. The reply is a plain OrderResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.SignRemarkInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.OrderResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 电子现金签字状态更新
 */
public class EcashReceiptSignStateUpdateAction {
	public static class Request extends BaseRequest {
		public String msgType = "49905535";
		public String txnType;// 交易类型

		public String orderId;// 交易凭证号码

		/**
		 * Gson writes this list under the JSON key salesSlipDetails, not remarks.
		 */
		@SerializedName("salesSlipDetails")
		public List<SignRemarkInfo> remarks;// 签字备注信息
		public String signData;// 签字
		public String salesSlip;
		/**
		 * If no cashier is in the session, this is the empty string, not null.
		 */
		public String operator = (SessionManager.getCasher() == null) ? ""
				: SessionManager.getCasher().getCasherIdNo(); // 操作员
		public String batchNo;
		public String voucherNo;
		public String cardNo;
		public String expDate;
		public String issNo;

		public String acqNo;

		/**
		 * Dereferenced directly, so merchant info must already be in the session when this request
		 * is constructed, or construction throws.
		 */
		public String billsMNAME = SessionManager.getMerchantInfo().merchantName;

		public String signState;// 签字状态

		@Override
		public String getFunctionCode() {
			return "81010002";
		}
	}

	public static class Response extends OrderResponse {
	}
}
