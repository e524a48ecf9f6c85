/*
 * Request and reply for uploading IC card data after a transaction. The request names the order
 * and the device and carries the TC, script result and reversal data; the reply adds nothing.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

/**
 * IC卡交易数据上送（TC、脚本执行结果、冲正数据）
 */
public class ICUploadAction {
	public static class Request extends BaseRequest {
		public String msgType = "41000501";
		public String orderId;
		public String boxId;
		public String tcIcData; // TC数据
		public String scrRstIcData; // 脚本执行结果
		public String reversalIcData; // 冲正数据，订单不支持冲正时为空
		public String icCardDataKsn;

		@Override
		public String getFunctionCode() {
			return "81010005";
		}
	}

	public static class Response extends NormalResponse {
	}
}
