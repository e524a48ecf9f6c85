/*
 * Carries a QR code payment order for display: amount, pay URL, bill number and date, and which
 * screen type to show.
 */
package com.chinaums.mpos.business.bean;

public class QRCodeBean extends AbMposBaseBean {

	private double amount;// 订单金额
	private String payUrl;// 支付连接
	/**
	 * A plain int code set by the caller; no values for it are defined here.
	 */
	private int showType;// 显示界面类型
	private String billNo;//订单号
	private String billDate;//订单日期
	
	public String getBillNo() {
		return billNo;
	}

	public String getBillDate() {
		return billDate;
	}

	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
