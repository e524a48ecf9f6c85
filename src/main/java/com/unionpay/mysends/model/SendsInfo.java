/*
 * Carries one order's logistics details as plain strings for display and passing between screens.
 * It is built either empty and filled through setters or all at once through the nineteen-argument
 * constructor. There is no validation or parsing, so amounts, dates and status codes stay exactly
 * as the caller supplied them.
 */
package com.unionpay.mysends.model;

import java.io.Serializable;

/**
 * 物流详情信息实体类（包括订单状态、物流状态、物流类型等信息）
 *
 */
public class SendsInfo implements Serializable {


	/**
	 * Fixed at 1 so Java serialization accepts a stream written by another build of this class, as
	 * long as the fields stay compatible; changing it makes older serialized objects unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String wlName;// 物流公司


	private String orderId;// 订单号

	private String nstatus;// 订单状态

	private String receiveName;// 收货人

	private String wayBillId;// 物流单号

	private String wlPic;// 物流类型（物流公司图片）

	private String sendCity;// 发货的省市名

	private String sendArea;// 发货的地区

	private String receiveCity;// 收货的省市

	private String receiveArea;// 收货的地区

	private String receiverAddress;// 收货人地址

	private String orderDate;// 订单日期

	private String logisticsId;// 下单时选择的物流公司id

	private String dealDate;// 成功配送时间（订单成功日期）

	private String memo;// 备注信息

	/**
	 * Kept as text like orderAmount, so any arithmetic on it needs parsing by the caller.
	 */
	private String cod;// 代收款金额

	private String merchantId;// 商家id

	private String orderAmount;// 订单金额

	private String recTelephone; // 收货人电话

	public String getWlName() {
		return wlName;
	}

	public void setWlName(String wlName) {
		this.wlName = wlName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getNstatus() {
		return nstatus;
	}

	public void setNstatus(String nstatus) {
		this.nstatus = nstatus;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getWayBillId() {
		return wayBillId;
	}

	public void setWayBillId(String wayBillId) {
		this.wayBillId = wayBillId;
	}

	public String getWlPic() {
		return wlPic;
	}

	public void setWlPic(String wlPic) {
		this.wlPic = wlPic;
	}

	public String getSendCity() {
		return sendCity;
	}

	public void setSendCity(String sendCity) {
		this.sendCity = sendCity;
	}

	public String getSendArea() {
		return sendArea;
	}

	public void setSendArea(String sendArea) {
		this.sendArea = sendArea;
	}

	public String getReceiveCity() {
		return receiveCity;
	}

	public void setReceiveCity(String receiveCity) {
		this.receiveCity = receiveCity;
	}

	public String getReceiveArea() {
		return receiveArea;
	}

	public void setReceiveArea(String receiveArea) {
		this.receiveArea = receiveArea;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getLogisticsId() {
		return logisticsId;
	}

	public void setLogisticsId(String logisticsId) {
		this.logisticsId = logisticsId;
	}

	public String getDealDate() {
		return dealDate;
	}

	public void setDealDate(String dealDate) {
		this.dealDate = dealDate;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getCod() {
		return cod;
	}

	public void setCod(String cod) {
		this.cod = cod;
	}

	/**
	 * Exposes the fixed serialVersionUID statically; it is not tied to any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}


	/**
	 * Leaves every field null until a setter runs, so readers of a partly filled object must
	 * expect null.
	 */
	public SendsInfo(){

	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getRecTelephone() {
		return recTelephone;
	}

	public void setRecTelephone(String recTelephone) {
		this.recTelephone = recTelephone;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	/**
	 * Parameters follow field declaration order. Because all nineteen are Strings, swapping two
	 * arguments still compiles and silently stores values in the wrong fields, so callers must
	 * match this order exactly.
	 */
	public SendsInfo(String wlName, String orderId, String nstatus,
			String receiveName, String wayBillId, String wlPic,
			String sendCity, String sendArea, String receiveCity,
			String receiveArea, String receiverAddress, String orderDate, String logisticsId,
			String dealDate, String memo, String cod, String merchantId,
			String orderAmount, String recTelephone) {
		// Only calls Object's constructor; every field is then assigned once from its argument,
		// with no defaults substituted for null.
		super();
		this.wlName = wlName;
		this.orderId = orderId;
		this.nstatus = nstatus;
		this.receiveName = receiveName;
		this.wayBillId = wayBillId;
		this.wlPic = wlPic;
		this.sendCity = sendCity;
		this.sendArea = sendArea;
		this.receiveCity = receiveCity;
		this.receiveArea = receiveArea;
		this.receiverAddress = receiverAddress;
		this.orderDate = orderDate;
		this.logisticsId = logisticsId;
		this.dealDate = dealDate;
		this.memo = memo;
		this.cod = cod;
		this.merchantId = merchantId;
		this.orderAmount = orderAmount;
		this.recTelephone = recTelephone;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order, including receiverAddress and recTelephone.
		// Logging this string therefore writes the receiver's address and phone number as well.
		return "SendsInfo [wlName=" + wlName + ", orderId=" + orderId + ", nstatus=" + nstatus + ", receiveName="
				+ receiveName + ", wayBillId=" + wayBillId + ", wlPic=" + wlPic + ", sendCity=" + sendCity
				+ ", sendArea=" + sendArea + ", receiveCity=" + receiveCity + ", receiveArea=" + receiveArea
				+ ", receiverAddress=" + receiverAddress + ", orderDate=" + orderDate + ", logisticsId=" + logisticsId
				+ ", dealDate=" + dealDate + ", memo=" + memo + ", cod=" + cod + ", merchantId=" + merchantId
				+ ", orderAmount=" + orderAmount + ", recTelephone=" + recTelephone + "]";
	}

}
