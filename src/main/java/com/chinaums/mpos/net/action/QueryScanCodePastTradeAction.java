/*
 * Paged history query for scan-code trades. It is sent with the same function code as the card
 * history query, but with bizType "2" and operType "0". The response returns
 * QueryScanCodePastTradeInfo rows with amount and fee totals and a haveMorePage flag.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.model.QueryScanCodePastTradeInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

public class QueryScanCodePastTradeAction {

    public static class Request extends BaseRequest {

        public String merNo;
        public String settDate;
        public String pageNo;
        public String operType = "0";
        public String bizType = "2";
        public String termId;
        public String pageSize;
        public String cuserIdNo;
        /**
         * Unlike the other fields, both date bounds start as empty strings rather than null.
         */
        public String startSettDate = "";
        public String endSettDate = "";

        @Override
        public String getFunctionCode() {
            return "41000001";
        }
    }

    public static class Response extends NormalResponse {

        public String settAcctAmt;
        public String recordCount;
        public String userName;
        public String totalFeeAmt;
        public List<QueryScanCodePastTradeInfo> resultSet;
        public String pageNo;
        public String totalAmt;
        public String haveMorePage;
        public String merNo;
    }

}
