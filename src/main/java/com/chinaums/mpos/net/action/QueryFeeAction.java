/*
 * Fee query for a card transaction. The request sends the order ID, amount, business type and sale
 * type. The response returns the fee together with the full transaction record and the data used
 * when a card is frozen. toString prints every field declared in the response, for logging.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

/**
 * Description:查询交易手续费
 */
public class QueryFeeAction {

    public static class QueryFeeRequest extends BaseRequest {

        public String msgType = "11000526";
        /**
         * Read from ConfigManager once per request instance.
         */
        public String orderSource = ConfigManager.getOSType();
        public String orderId;
        public String amount;
        public String busiType;
        public String saleType;

        @Override
        public String getFunctionCode() {
            // Shares function code 81010002 with the order inquiry request and the request in
            // ProvisionsAction; msgType differs.
            return "81010002";
        }
    }

    public static class QueryFeeResponse extends NormalResponse {

        public String orderId;
        public String pAccount;// 主账号
        public String processCode;// 处理码
        /**
         * Amounts are in fen, so 12.50 in the main unit is sent as "1250".
         */
        public String amount;// 交易金额 12N 分
        public String voucherNo;// 受卡方系统跟踪号
        public String voucherDate;// 报文发起日期
        public String voucherTime;// 报文发起时间
        public String liqDate;
        public String serviceCode;// 服务码
        public String refId;// POS交易参考号
        public String authNo;// 授权标识应答码
        public String termId;// 受卡方终端号
        public String merchantId;// 受卡方标识码
        public String issNo;// 发卡方标识码
        public String acqNo;// 收单机构标识码
        public String industryInfo;// 产业 IC 卡数据
        public String currencyCode;// 交易货币代码
        public String icCardData;// ic卡数据
        // 磁卡数据密钥索引 冻结卡时使用 ksn[f],crc[4],地磁数据密文[a...]
        public String icCardDataKsn;
        // 批次号 冻结卡时上送
        public String batchNo;
        // 商户号 冻结卡时上送
        public String billsMID;
        // 商户名 冻结卡时上送
        public String billsMercName;
        // 终端号 冻结卡时上送
        public String billsTID;
        // 交易类型 冻结卡时使用 00例行对账 01签到 02金额类非持卡人退货
        public String txnType;
        // 冻结卡订单日期 日期格式 yyyymmddHHmmss
        public String dealDate;
        /**
         * operType, memo and fee carry no format notes, and all of them stay Strings as received.
         */
        public String operType;
        public String memo;
        public String fee;

        @Override
        public String toString() {
            // Lists all 28 fields declared in this class, fee first and the rest in declaration
            // order, but none inherited from NormalResponse. A field added here is not printed
            // until it is appended to this chain.
            return "QueryFeeResponse [fee=" + fee + ", orderId=" + orderId
                    + ", pAccount=" + pAccount + ", processCode=" + processCode
                    + ", amount=" + amount + ", voucherNo=" + voucherNo
                    + ", voucherDate=" + voucherDate + ", voucherTime="
                    + voucherTime + ", liqDate=" + liqDate + ", serviceCode="
                    + serviceCode + ", refId=" + refId + ", authNo=" + authNo
                    + ", termId=" + termId + ", merchantId=" + merchantId
                    + ", issNo=" + issNo + ", acqNo=" + acqNo
                    + ", industryInfo=" + industryInfo + ", currencyCode="
                    + currencyCode + ", icCardData=" + icCardData
                    + ", icCardDataKsn=" + icCardDataKsn + ", batchNo="
                    + batchNo + ", billsMID=" + billsMID + ", billsMercName="
                    + billsMercName + ", billsTID=" + billsTID + ", txnType="
                    + txnType + ", dealDate=" + dealDate + ", operType="
                    + operType + ", memo=" + memo + "]";
        }

    }

}
