/*
 * Builds the upload of an offline electronic cash transaction. The request holds the card and
 * account data and fixes the sale type, and it names its own function code and the in-progress
 * message. The response adds only a memo to NormalResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

/**
 *  电子现金脱机交易上传
 *
 */
public class EcashOfflinePayUploadAction {
	public static class Request extends BaseRequest {
		public String msgType = "11000536";
		public String orderId;
		public String amount;
		public String icCardSn;// 电子现金全流水号
		public String pAccount;// 账户信息  
		public String payTime;//交易日期时间
		public String expireDate;//有效期
		public String boxId;
		public String saleType="12"; // 电子现金
		public String orderSource = ConfigManager.getOSType();
		public String icCardData;
		public String icCardDataKsn;
		@Override
		public String getFunctionCode() {
			return "81010002";
		}

		/**
		 * Returns a one-element array holding the handling string resource id. This replaces
		 * whatever the base request returns.
		 */
		@Override
		public int[] getRequestingMsg() {
			return new int[] { R.string.mpos_handing };
		}
	}

	public static class Response extends NormalResponse {
		public String memo;
	}
}
