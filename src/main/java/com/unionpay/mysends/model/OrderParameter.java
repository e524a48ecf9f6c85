/*
 * Collects an order's details as strings (cargo type, memo, pickup date and time, weight) plus two
 * AddressInfo entries for sender and recipient. Because this class and both nested addresses are
 * Serializable, the whole object can be handed between screens as one value.
 */
package com.unionpay.mysends.model;

import java.io.Serializable;

/**
 * 寄件页收集的下单参数，传给选择物流公司和提交订单页面
 */
public class OrderParameter implements Serializable {

	/**
	 * A fixed serialVersionUID lets stored or passed copies still deserialize after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String cargoType;// 物品类型
	private String memo;// 备注
	private String submitDate;// 取件日期
	private String submitTime;// 取件时间
	/**
	 * weight has a setter but no getter, so it leaves this object only through toString or
	 * serialization.
	 */
	private String weight;// 重量
	/**
	 * The nested AddressInfo must remain Serializable. Otherwise serializing this object throws
	 * NotSerializableException.
	 */
	private AddressInfo senderInfo;// 寄件人
	private AddressInfo recipientsInfo;// 收件人

	public String getCargoType() {
		return cargoType;
	}

	public void setCargoType(String cargoType) {
		this.cargoType = cargoType;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public AddressInfo getSenderInfo() {
		return senderInfo;
	}

	public void setSenderInfo(AddressInfo senderInfo) {
		this.senderInfo = senderInfo;
	}

	public AddressInfo getRecipientsInfo() {
		return recipientsInfo;
	}

	public void setRecipientsInfo(AddressInfo recipientsInfo) {
		this.recipientsInfo = recipientsInfo;
	}

	@Override
	public String toString() {
		return "OrderParameter [cargoType=" + cargoType + ", memo=" + memo + ", submitDate=" + submitDate
				+ ", submitTime=" + submitTime + ", weight=" + weight + ", senderInfo=" + senderInfo
				+ ", recipientsInfo=" + recipientsInfo + "]";
	}
}
