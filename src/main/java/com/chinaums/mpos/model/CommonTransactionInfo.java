/*
 * One row of a common transaction query reply. The public fields keep the server values as text,
 * and checkBoxState only records the user's tick in a list.
 */
package com.chinaums.mpos.model;

/**
 * 通用交易记录（QueryCommonTransactionAction 应答 details 的元素）
 */
public class CommonTransactionInfo {
	public String orderId; // 订单号
	public String billNo; // 账单号
	public String operType; // 业务类型
	public String productName; // 产品名称
	/**
	 * Amount is in fen as text, e.g. "1050" stands for 10.50 yuan.
	 */
	public String amount; // 金额（分）
	public String bankCardNo; // 卡号
	public String employee; // 收银员
	public String orderState; // 订单状态
	public String approvalState; // 审核状态
	public String orderTime; // 下单时间
	public String payTime; // 支付时间
	/** 列表中是否勾选，仅本地使用 */
	public transient boolean checkBoxState;

	public String getOrderId() {
		return orderId;
	}

	public String getAmount() {
		return amount;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public String getEmployee() {
		return employee;
	}

	public String getOrderState() {
		return orderState;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public boolean isCheckBoxState() {
		return checkBoxState;
	}

	/**
	 * Changes only the local tick state used by the list.
	 */
	public void setCheckBoxState(boolean checkBoxState) {
		this.checkBoxState = checkBoxState;
	}
}
