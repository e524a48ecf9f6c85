/*
 * Query for today's transactions. The request filters by order, type, sale type and time range and
 * pages with pageSize and pageIndex. The response returns the list of ToDaysTransactionInfo with
 * counts and amount totals, plus one set of single-record card fields.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.model.ToDaysTransactionInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

/**
 * 查询当日交易
 */
public class QueryDayTransactionsAction {

    /**
     * Unlike most requests here it sets no orderSource, and its paging fields have no defaults, so
     * they are null unless the caller fills them.
     */
    public static class Request extends BaseRequest {

        public String msgType = "71000503";
        public String orderId;
        public String orderType;
        public String pageSize;
        public String pageIndex;
        public String fromTime;
        public String toTime;
        public String saleType;

        @Override
        public String getFunctionCode() {
            return "81010004";
        }
    }

    public static class Response extends NormalResponse {

        public String customerId;
        public String totalCount;
        public String pageNo;
        public String totalAmount;
        public String totalAmountSuccess;
        /**
         * Mapped by its upper-case name as written, since no SerializedName is given.
         */
        public String RESULT;
        public List<ToDaysTransactionInfo> details;
        public String orderId;
        public String merchantId;
        public String termId;
        public String liqDate;
        public String pAccount;
        public String processCode;
        public String amount;
        public String voucherNo;
        public String voucherDate;
        public String voucherTime;
        public String serviceCode;
        public String refId;
        public String authNo;
        public String issNo;
        public String acqNo;
        public String industryInfo;
        public String currencyCode;
        public String icCardData;
        public String batchNo;

    }

}
