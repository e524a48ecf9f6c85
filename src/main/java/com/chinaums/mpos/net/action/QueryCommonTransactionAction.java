/*
 * Paged query for the frequent-transaction list. By default the request asks for page "1" of size
 * "10", ordered by modTime with operType "63", and sets a fromSource list that limits results to
 * four client sources. The response returns that page of CommonTransactionInfo with totals and
 * page numbers.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

/**
 * 查询常用交易列表
 */
public class QueryCommonTransactionAction {

    public static class Request extends BaseRequest {

        public String orderSource = ConfigManager.getOSType();
        public String msgType = "71000029";

        public String approvalState;
        public String operType = "63";
        public String state;
        public String pageSize = "10";
        public String pageIndex = "1";
        public String order = "modTime";
        /**
         * direction is sent empty, so by default only the order column is specified.
         */
        public String direction = "";
        public String skipOperType;// 跳过 operType
        public String skipSaleType;// 跳过saleType
        public String skipState;// 跳过state
        public String skipAgentPayState;// 跳过代收状态

        // 限制交易的数据来源
        public String fromSource = "MPOS_ANDROID,MPOS_IPHONE,MPOS_IPAD,MPOS_APAD";

        /**
         * The time-range fields below have no format set here. fromSource above is one
         * comma-separated string with no spaces, so a new source is appended as ",NAME".
         */
        public String saleType;
        public String fromPayTime;
        public String toPayTime;
        public String fromOrderTime;
        public String toOrderTime;
        public String payState;

        @Override
        public String getFunctionCode() {
            return "81010004";
        }
    }

    public static class Response extends NormalResponse {

        public List<CommonTransactionInfo> details;
        public String totalCount;
        public String totalPage;
        public String pageNo;
        public String customerId;
        public String memo;
    }
}
