/*
 * Plain record for one entry of the current-day transaction query, with order ids, operation type,
 * card number, amounts, pay type, state, times and operator, all kept as strings.
 */
package com.chinaums.mpos.model;

/**
 * 当日交易查询返回信息条目
 */
public class ToDaysTransactionInfo {
	public String orderId;
	/**
	 * 类型 0 消费 1 撤销 2 退货
	 */
	public String operType;
	public String bankCardNo;
	public String payTime;
	public String amount;
	/**
	 * 支付方式 1 刷卡 2 闪付 3 扫码
	 */
	public String payType;
	public String orderState;
	public String comments;
	public String orderTime;
	public String paySerialNum;
	public String mobileNo;
	public String productName;
	public String totalAmount;
	public String billNo;

	public String employee;
}
