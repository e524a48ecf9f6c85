/*
 * Read-only holder of the payment query result. It has no constructor arguments or setters, only
 * getters, so values must be written by something that sets fields directly, such as Gson's
 * reflective parsing. amount is kept as text.
 */
package com.unionpay.mysends.model;

/**
 * 支付查询(PZX1)返回的data，交给支付中心下单
 */
public class PayInfo {

	private String merchantId;
	private String merchantUserId;
	private String userId;
	private String merOrderId;
	private String amount;
	private String sign;
	private String notifyUrl;

	public String getMerchantId() {
		return merchantId;
	}

	public String getMerchantUserId() {
		return merchantUserId;
	}

	public String getUserId() {
		return userId;
	}

	public String getMerOrderId() {
		return merOrderId;
	}

	public String getAmount() {
		return amount;
	}

	public String getSign() {
		return sign;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	@Override
	public String toString() {
		return "PayInfo [merchantId=" + merchantId + ", merchantUserId=" + merchantUserId + ", userId=" + userId
				+ ", merOrderId=" + merOrderId + ", amount=" + amount + ", sign=" + sign + ", notifyUrl=" + notifyUrl + "]";
	}
}
