/*
 * Plain record for one entry returned by the historical transaction query. It holds order and type
 * ids, amounts, time, card, issuer, settlement and reference numbers, operator and channel. Every
 * field is a String, so amounts and dates arrive as text.
 */
package com.chinaums.mpos.model;

/**
 * 历史交易查询返回信息条目
 */
public class QueryHistoryTransactionInfo {
	public String orderId;
	//1-轧帐（结算），2-支付，4-撤销，5-退货,123-外部收款,5-外部划款
	public String transId;
	public String trxTypeName;
	public String payType;
	public String trxAmt;
	public String trxDiscAt;
	public String comments;
	public String trxDtm;
	public String priAcctNo;
	public String cardName;
	public String sysTrxNo;
	public String issuerName;
	public String issInsIdCd;
	public String settDate;
	public String settAcct;
	public String posSeqNo;
	public String retriRefNo;
	public String merNo;

	public String employee;
	public String inCardTermId;
	/**
	 * 受理渠道
	 */
	public String transChl;
}
