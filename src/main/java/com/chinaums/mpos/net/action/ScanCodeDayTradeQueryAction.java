/*
 * Query for today's QR-code trades, paged by pageSize and pageIndex and filtered by time and
 * payType. The response returns ScanCodeDayTradeInfo rows with an order count and total amount.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.model.ScanCodeDayTradeInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

/**
 * 二维码当日交易查询
 */
public class ScanCodeDayTradeQueryAction {

    public static class Request extends BaseRequest {

        public String msgType = "71000575";
        public String time;
        public String payType;
        public String pageSize;
        public String pageIndex;

        @Override
        public String getFunctionCode() {
            return "81010004";
        }
    }

    public static class Response extends NormalResponse {

        public String resOrderCount;
        public String RESULT;
        public String customerId;
        /**
         * total is an int while every other count here is a String, so when Gson finds the value
         * missing it stays 0.
         */
        public int total;
        public String totalAmountBills;
        public String pageNo;
        public List<ScanCodeDayTradeInfo> details;
    }

}
