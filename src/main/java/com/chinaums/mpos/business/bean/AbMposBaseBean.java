/*
 * Holds the transaction info passed between screens and presenters through IBean; it stays null
 * until set, and subclasses add their own fields.
 */
package com.chinaums.mpos.business.bean;

import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.mvp.fw.bean.IBean;

/**
 * 表示层与 Presenter 沟通的 Bean 基类，携带当前交易信息
 */
public abstract class AbMposBaseBean implements IBean {
	private TransactionInfo transactionInfo;

	public TransactionInfo getTransactionInfo() {
		return transactionInfo;
	}

	public void setTransactionInfo(TransactionInfo transactionInfo) {
		this.transactionInfo = transactionInfo;
	}
}
