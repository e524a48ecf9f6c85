/*
 * Looks up a QR-code bill by date and number. The response returns the platform transaction code,
 * merchant order ID, user ID, transaction and bill states, amount, pay time, terminal, merchant
 * and merchant name. totalAmount is in fen, so "1234" means 12.34. payDetails is a JSON array kept
 * as a single String, which callers must parse themselves.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

public class QueryQRCodeBillStatusAction {

    public static class Request extends BaseRequest {

        public String billDate;
        public String billNo;
        /**
         * Sent with function code 81010002, which is shared with other order requests in this
         * package.
         */
        public String msgType = "11000673";

        @Override
        public String getFunctionCode() {
            return "81010002";
        }
    }

    public static class Response extends NormalResponse {

        // 查询的交易类型
        public static final String ALIPAY_1 = "Alipay 1.0";
        /**
         * The channel constants are exact-case strings, some with spaces and dots such as ALIPAY_1
         * and ALIPAY_2, so any comparison must use identical text.
         */
        public static final String ALIPAY_2 = "Alipay 2.0";
        public static final String JD = "JD";
        public static final String WX_PAY = "WXPay";
        public static final String QMF = "QMF";
        public static final String QMF_WEB_PAY = "QmfWebPay";
        public static final String YQB = "YQB";
        public static final String SF = "SF";
        public static final String BAI_DU = "BaiDu";
        public static final String UNION_PAY = "UnionPay";
        public static final String BEST_PAY = "BestPay";
        public static final String ACP = "ACP";
        public static final String COMM = "COMM";

        /**
         * 平台交易号
         */
        public String transactionCode;
        /**
         * 平台流水
         */
        public String merchantOrderId;
        /**
         * 用户ID
         */
        public String userId;
        /**
         * 交易结果S：交易成功，I：交易处理中，F：交易失败，C：已取消
         */
        public String transactionStatus;
        /**
         * 订单状态NRPD：冻结，RPD：可退货，RFD：已退货，RPT：完成,REP：押单
         */
        public String billStatus;
        /**
         * 总金额(分)
         */
        public String totalAmount;
        /**
         * 交易时间 yyyy-MM-dd HH:mm:ss
         */
        public String payTime;
        /**
         * 商户终端号
         */
        public String termId;
        /**
         * 商户号
         */
        public String merchantId;
        /**
         * 支付明细(代金券、立减、折扣金额)：
         * 示例：[{"accountType":"DISCOUNT","amount":"
         * 1.00"},{"accountType":"ECOUPON","amount":"22.00"}]
         */
        public String payDetails;
        /**
         * 商户名称
         */
        public String billsMercName;
    }
}
