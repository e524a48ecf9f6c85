/*
 * Request and response shapes for a 交易详情 query. The request sends an order ID, with the OS type as
 * order source, under function code 81010002. The response returns the card, amount, state, fee
 * and timing fields for that order together with a list of result rows.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.model.TransactionDetailResultInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

/**
 * 交易详情
 * 
 */
public class TransactionDetailAction {

	public static class TransactionDetailRequest extends BaseRequest
	{
		public String msgType = "11000025";
		public String orderId;
		/**
		 * Assigned after the base constructor has filled the session and device fields.
		 */
		public String orderSource = ConfigManager.getOSType();

		@Override
		public String getFunctionCode() {
			return "81010002";// 交易接口
		}
	}
	
	public static class TransactionDetailResponse extends NormalResponse {
		public String bankName;
		public String bankCardId;
		public String orderId;
		public String orderTime;
		public String orderAmt;
		public String payState;
		public String orderState;
		public String boxId;
		
		public String merOrderId;
		public String amount;//入账金额
		public String serverFee;//服务费
		public String saleType;//售卖类型
		public String cashAmt;//返现金额
		public String modTime;//入账时间
		public String payTime;//打款时间
		public String totalAmount;//真实支付金额 
		
		public List<TransactionDetailResultInfo> resultSet;
		
	}
	
	
}
