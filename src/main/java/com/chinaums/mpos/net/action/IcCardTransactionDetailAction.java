/*
 * Requests one page of IC card transaction details for an order and sale type. The response
 * returns the page as a list.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.model.IcCardTransactionDetail;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

public class IcCardTransactionDetailAction {
	public static class Request extends BaseRequest {
		public String msgType = "71000503";
		public String orderId;
		public String saleType;
		/**
		 * Page index and size travel as strings; the caller supplies both, and neither has a
		 * default.
		 */
		public String pageIndex;// 当前第几页
		public String pageSize;// 每页大小

		@Override
		public String getFunctionCode() {
			return "81010004";
		}
	}

	public static class Response extends NormalResponse {
		public List<IcCardTransactionDetail> details;// 明细
	}

}
