/*
 * Looks up a branch organisation by province, city and county under function code 81010004 with
 * message type 71000517, returning its organizeCode, organizeName and memo.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

/**
 * 银联分行信息查询
 */
public class BranchInquiryAction {
	/**
	 * 上送消息
	 */
	public static class BranchInquiryRequest extends BaseRequest {

		public String orderSource;

		public String province;

		public String city;

		public String msgType;

		public String county;

		/**
		 * msgType and orderSource are assigned here because their declarations have no
		 * initialisers; province, city and county stay null until the caller sets them.
		 */
		public BranchInquiryRequest() {
			this.msgType = "71000517";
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
	public static class BranchInquiryResponse extends NormalResponse {

		/** 分支银行机构代码 **/
		public String organizeCode;

		/** 分支银行机构名称 **/
		public String organizeName;

		/** 银行响应信息 **/
		public String memo;

		@Override
		public String toString() {
			return "BranchInquiryResponse [organizeCode=" + organizeCode
					+ ", organizeName=" + organizeName + ", memo=" + memo
					+ "]";
		}
	}
}
