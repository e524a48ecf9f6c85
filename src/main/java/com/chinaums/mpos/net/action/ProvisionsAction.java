/*
 * Request and response for an order operation. The request sends only the order ID, sale type and
 * platform, and the response returns a card transaction record with account, amount, voucher,
 * reference, authorization, terminal, merchant and IC card data. Every response field is a String,
 * so callers parse amounts and dates themselves.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

public class ProvisionsAction {

    public static class ProvisionsRequest extends BaseRequest {

        public String msgType = "11000515";
        public String saleType;
        public String orderId;
        /**
         * Read from ConfigManager each time a request is constructed.
         */
        public String orderSource = ConfigManager.getOSType();

        @Override
        public String getFunctionCode() {
            // The same function code is returned by the order inquiry and fee query requests;
            // msgType is the field that differs between them.
            return "81010002";
        }
    }

    public static class ProvisionsResponse extends NormalResponse {

        public String orderId;
        public String pAccount;
        public String processCode;
        public String amount;
        public String currencyCode;
        public String voucherNo;
        public String voucherDate;
        public String voucherTime;
        public String liqDate;
        public String serviceCode;
        public String refId;
        public String authNo;
        public String termId;
        public String merchantId;
        public String issNo;
        public String acqNo;
        public String industryInfo;
        public String dealDate;
        public String icCardData;
        public String icCardDataKsn;
        public String batchNo;
        public String memo;

        // 终端号
        public String billsTID;
        // 商户号
        public String billsMID;
        // 交易类型
        public String txnType;
        // 商户名
        public String billsMercName;
        // 操作类型
        public String operType;

    }
}
