/*
 * Describes a card shown for transfer: icon, name and holder as ints, plus a bank code and a
 * display-state string.
 */
package com.chinaums.mpos.model;

public class TransferCardInfo {
    public int bankCardId;                       // 银行卡图标
    public int bankCardName;                    // 银行卡名称
    public int username;                    // 持卡人
    public String bankCode;
    public String isShow;                    // 卡状态，初返和刷卡需要时才存值
}
