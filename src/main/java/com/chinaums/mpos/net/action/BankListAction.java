/*
 * Fetches two lists of BankInfo, hotbankList and bankList, plus a bankCount string and memo, under
 * function code 81010004 with message type 71000519.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.model.BankInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

/**
 * 银行列表查询
 */
public class BankListAction {
	/**
	 * 上送消息
	 */
	public static class BankListRequest extends BaseRequest {

		public String orderSource;
		
		public String msgType;

		/**
		 * Assigns msgType and orderSource; their declarations have no initialisers, so these two
		 * values come only from here.
		 */
		public BankListRequest() {
			this.msgType = "71000519";
			/** 订单来源 **/
			this.orderSource = ConfigManager.getOSType();
		}

		@Override
		public String getFunctionCode() {
			return "81010004";
		}
	}

	/**
	 * 响应消息
	 */
	public static class BankListResponse extends NormalResponse {

		/** 热门银行信息列表 **/
		public List<BankInfo> hotbankList;

		/** 银行信息列表 **/
		public List<BankInfo> bankList;

		/** 银行数量 **/
		public String bankCount;
		
		/** 银行响应信息 **/
		public String memo;

		/**
		 * Includes hotbankList, bankCount and memo in the text.
		 */
		@Override
		public String toString() {
			return "BankListResponse [hotbankList=" + hotbankList + ", bankCount="
					+ bankCount + ", memo=" + memo + "]";
		}
	}
}
