/*
 * Sends a request with message type 21000537 under function code 81010001, carrying orderId,
 * saleType and boxId plus IC card, auth and key-serial fields for track, PIN and personal id data;
 * the response is PayResponse unchanged.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.PayResponse;

public class AmountRechargePayAction {

	public static class AmountRechargePayRequest extends BaseRequest {
		public String msgType = "21000537";

		public String authData;

		public String authRandomNum;

		public String boxId;

		public String icCardDataKsn;

		public String icCardData;

		public String icCardSn;

		public String orderId;

		public String personIdDataKsn;

		public String track2DataKsn;

		public String saleType;

		public String pinKsn;

		public String trackKsn;

		@Override
		public String getFunctionCode() {
			return "81010001";
		}
	}

	public static class AmountRechargePayResponse extends PayResponse {
	}
}
