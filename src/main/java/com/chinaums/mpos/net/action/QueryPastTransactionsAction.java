/*
 * History query by merchant, terminal and settlement-date range, paged by pageNo and pageSize. The
 * response returns a resultSet of QueryHistoryTransactionInfo with amount and fee totals, a record
 * count and a haveMorePage flag.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.model.QueryHistoryTransactionInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryPastTransactionsAction {


	public static class HistoryRequest extends BaseRequest{
		/**
		 * These SerializedName values equal the field names, so they only pin the JSON keys if a
		 * field is renamed.
		 */
		@SerializedName("merNo")
		public String merNo;
		public String settDate;
		public String termId;
		@SerializedName("pageNo")
		public String pageNo;
		/**
		 * bizType "1" distinguishes this query from the scan-code history query, which sends "2"
		 * under the same function code.
		 */
		public String bizType = "1";
		@SerializedName("startSettDate")
		public String startSettDate;
		@SerializedName("endSettDate")
		public String endSettDate;
		@SerializedName("operType")
        public String operType;
		@SerializedName("pageSize")
        public String pageSize;
		public String cuserIdNo;
		@Override
		public String getFunctionCode() {
			return "41000001";
		}
	}
	public static class HistoryResponse extends NormalResponse{
		public String settAcctAmt;
		public String recordCount;
		@SerializedName("userName")
		public String userName;
		@SerializedName("resultSet")
		public List<QueryHistoryTransactionInfo> resultSet;
		public String totalFeeAmt;
		@SerializedName("pageNo")
		public String pageNo;
		public String termId;
		public String totalAmt;
		@SerializedName("haveMorePage")
		public String haveMorePage;
		@SerializedName("merNo")
		public String merNo;
	}
}
