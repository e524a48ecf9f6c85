/*
 * Payment result filled from the server's JSON by field name. It carries the order and merchant
 * order IDs, the billing and acquiring merchant and terminal identifiers, voucher, batch,
 * reference and authorization numbers, transaction, settlement and card-processing dates and
 * times, the amounts and the sales-slip content. Error checks come from NormalResponse.
 */
package com.chinaums.mpos.net.base;

import com.chinaums.mpos.model.SignRemarkInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * 创建订单响应数据
 * 
 * 
 */
public class PayResponse extends NormalResponse {

	public String orderId;// 终端流水号

	public String merOrderId; // 流水号

	public String termId; // 终端号

	public String merchantId; // 商户号

	public String processCode; // 交易码

	public String salesSlip;// 签购单信息

	public String industryInfo;// 金融行业信息

	public String pAccount; // 账号

	public String totalAmount;// 实际支付金额

	public String memo; // 备注信息...

	public String amount;
	public String operType;
	public String billsMID;
	
	public String billsTID;
	public String acceptTID;
	public String voucherNo;
	public String billsMercName;
	
	public String acceptMID;
	public String acceptMercName;
	public String voucherDate;
	public String voucherTime;
	public String orgId;
	public String expireDate;
	public String operator;

	public String icCardData;
	public String icCardDataKsn;
	public String acqNo;
	public String authNo;
	
	public String serviceCode;
	
	

	public String platformTransId;
	public String dealDate;
	public String liqDate;
	public String batchNo;
	public String refId;
	public String transDate;
	public String txnType;
	
	public String issNo;
	public String voiceWord;
	public String currencyCode;
	public String transTime;
	public String processCardDate;
	public String processCardTime;
	public String liquidationDate;
	public String cutPaymentSn;
	
	
	/**
	 * 签购单明细
	 */
	@SerializedName("salesSlipDetails")
	public List<SignRemarkInfo> remarks;
	
	/**
	 * Lists every field by reflection, including remarks, which Gson fills from the
	 * salesSlipDetails key.
	 */
	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}

}
