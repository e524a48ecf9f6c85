/*
 * Places an order with message type 61000507 under function code 81010003 and a preset amount of
 * "0", and reads back orderId, orderTime and memo.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

/**
 * 余额查询下单
 */
public class BalanceInquiryOrderAction
{

	/**
	 * 上送消息
	 * */
	public static class BalanceInquiryOrderRequest extends BaseRequest
	{
		
		public String msgType = "61000507";
		
		/**
		 * Read from ConfigManager once per instance, at construction.
		 */
		public String orderSource = ConfigManager.getOSType();
		
		public String amount = "0";
		
        @Override
        public String getFunctionCode()
        {
            return "81010003";
        }
	}
	
	
	/**
	 * 响应消息
	 * */
	public static class BalanceInquiryOrderResponse extends NormalResponse
	{

		/** 订单号 **/
		public String orderId;
		
		/** 订单时间 **/
		public String orderTime;
		
		/** 响应信息 **/
		public String memo;

		/**
		 * Formats only the three response-specific fields; the fields inherited from
		 * NormalResponse are left out.
		 */
		@Override
		public String toString()
		{
			return "BalanceInquiryOrderResponse [orderId=" + orderId
					+ ", orderTime=" + orderTime + ", memo=" + memo + "]";
		}
	}
}
