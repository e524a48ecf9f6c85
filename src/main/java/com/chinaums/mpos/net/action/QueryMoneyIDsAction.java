/*
 * Query by order ID and packet number that returns the transaction amount, card, times, order
 * state, POS serial and batch numbers, and guanzihao.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.NormalResponse;
import com.chinaums.mpos.net.base.OrderRequest;

public class QueryMoneyIDsAction {
	/**
	 * Extends OrderRequest rather than BaseRequest, so it inherits whatever fields OrderRequest
	 * adds.
	 */
	public static class QueryMoneyIDsRequest extends OrderRequest {
		public String msgType = "19901554";
		public String orderId;
		public String packetNo;

		@Override
		public String getFunctionCode() {
			return "81010002";
		}
	}
	public static class QueryMoneyIDsResponse extends NormalResponse{
		public String transAmount;
		public String packetNo;
		public String transCard;
		public String transTime;
		public String orderState;
		public String posSerialNo;
		public String posBatchNo;
		public String orderTime;
		public String orderAmount;
		public String guanzihao;
	}
}
