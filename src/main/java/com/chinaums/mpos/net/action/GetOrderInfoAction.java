/*
 * Queries one order by id and cashier. The response carries its state, the server time, the amount
 * and a key/value detail list. The response helper scans that list to tell whether the order is an
 * electronic cash load to a designated account.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.model.DetailsItemInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.OrderResponse;

import java.util.List;

/**
 *  查询订单信息
 *
 */
public class GetOrderInfoAction {
	public static class Request extends BaseRequest {
		public String msgType = "11000025";
		public String orderId;
		public String noDetailInfo = "1";
		public String operator;// 收银员号
		
		@Override
		public String getFunctionCode() {
			return "81010002";
		}
	}
	
	public static class Response extends OrderResponse {
		public String orderState; //订单状态 -1 失败 2-成功 其他不定
		public String serverTime; //当前服务器时间
		public List<DetailsItemInfo> resultSet;
		public String orderAmt;   // 订单金额， 显示交易金额
		/**
		 * 是否为电子现金指定账户圈存
		 */
		public boolean isCreditForLoad() {
			// A null list yields false. Otherwise the first item whose key is operType and whose
			// value equals that exact phrase yields true. An item with a null key never matches,
			// because the constant is the receiver of equals.
			if (resultSet != null) {
				for (DetailsItemInfo item : resultSet) {
					if ("operType".equals(item.key)
							&& "电子现金指定账户圈存".equals(item.value))
						return true;
				}
			}
			return false;
		}
	}

}
