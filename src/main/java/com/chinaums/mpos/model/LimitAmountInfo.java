/*
 * Holds the debit and credit card limit lists of CardLimitInfo entries.
 */
package com.chinaums.mpos.model;

import java.util.List;

/**
 * 商户交易限额列表（借记卡、贷记卡）
 */
public class LimitAmountInfo {
	public List<CardLimitInfo> debitCard;
	public List<CardLimitInfo> creditCard;
}
