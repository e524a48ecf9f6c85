/*
 * Plain record for one past scan-code trade returned by a query. It mirrors
 * QueryHistoryTransactionInfo's fields, but it has no orderId and adds bankName and billNo.
 */
package com.chinaums.mpos.model;

/**
 * 描述：扫码过往交易查询
 */

public class QueryScanCodePastTradeInfo {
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
	public String bankName;

	public String  employee;
	public String  inCardTermId;
	/** 受理渠道 */
	public String transChl;
	/**
	 * Trade bill number, kept as text like every other field here.
	 */
	public String billNo;
}
