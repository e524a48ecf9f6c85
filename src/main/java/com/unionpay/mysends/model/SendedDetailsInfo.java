/*
 * Plain bean for one tracking record: a time string and a tracking text. Both stay null until set.
 */
package com.unionpay.mysends.model;

/**
 * 物流跟踪的一条记录（wlInfos中的一项）
 */
public class SendedDetailsInfo {

	private String signTime;// 时间
	private String signAddress;// 跟踪信息

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public String getSignAddress() {
		return signAddress;
	}

	public void setSignAddress(String signAddress) {
		this.signAddress = signAddress;
	}
}
