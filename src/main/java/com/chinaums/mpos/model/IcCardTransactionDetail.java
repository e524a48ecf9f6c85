package com.chinaums.mpos.model;

/**
 * 描述：IC卡查询条目
 */

public class IcCardTransactionDetail {
    /**
     * transType carries one of the listed codes as plain text; nothing here checks it.
     */
    public String transType;    // 交易类型 DEBIT:脱机消费 PREAUTH_COMPLETE:脱机消费撤销 SCRIPT:脱机脚本缴费
    //                             DEVICE_CASH_LIMIT:现金圈存 TRADE_LIST:交易清单 NFC-PAY:非接消费
    public String transAmount;  // 脱机消费金额  交易类型 小于0 圈存金额是0.00
    public String transTime;    // 终端时间
    public String merchantMark; // 存储的银行卡卡性  储蓄卡: aa 信用卡:12

}
