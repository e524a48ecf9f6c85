/*
 * Queries a list of BranchInfo entries filtered by province, city, bankCode, bankName and
 * branchNameKeyWord, sent under function code 81010004 with message type 71000518. The response
 * also gives branchCount as a string and a memo.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.model.BranchInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

/**
 * 银联分行信息查询
 */
public class AuditBankAction {
	/**
	 * 上送消息
	 */
	public static class AuditBankRequest extends BaseRequest {

		public String orderSource;

		public String province;

		public String city;

		public String bankCode;

		public String bankName;

		public String branchNameKeyWord;

		public String msgType;

		/**
		 * msgType and orderSource are set here rather than in field initialisers, so they hold
		 * their values for each instance built through this no-argument constructor.
		 */
		public AuditBankRequest() {
			this.msgType = "71000518";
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
	public static class AuditBankResponse extends NormalResponse {

		/** 分支银行信息列表 **/
		public List<BranchInfo> branchList;

		/** 分支银行数量 **/
		public String branchCount;

		/** 银行响应信息 **/
		public String memo;

		@Override
		public String toString() {
			return "AuditBankResponse [branchList=" + branchList + ", branchCount="
					+ branchCount + ", memo=" + memo + "]";
		}
	}

}
