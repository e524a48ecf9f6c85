/*
 * Holds the state of the day's transaction list: paging, the loaded rows, totals, and flags for
 * loading and prompts. The adapter's click handlers read rows from listData by position and pass
 * orderIdPositon along with a revoke request.
 */
package com.chinaums.mpos.business.bean;

import java.util.HashMap;
import java.util.LinkedList;

public class DayTransactionBean extends AbMposBaseBean {


	/**
	 * An instance constant, not static, giving ten rows per page.
	 */
	public final int PAGESIZE = 10;//每页显示条数
	/**
	 * The page number is kept as a string and starts at "1".
	 */
	private String pageNo = "1";//当前页码
	private String orderId = "";
	private boolean isPromtTextShowed = false;
	private boolean isLoading = false;
	
	private int trading = 0;//交易笔数
	private double transactionAmount= 0;//交易总金额
	private int remoteTotal = 0;// 交易总条数
	private int returnTotal = 0;// 本次查询返回条数
	/**
	 * Stays Integer.MAX_VALUE until set, a value no list position reaches.
	 */
	private int orderIdPositon = Integer.MAX_VALUE;
	
	/**
	 * Created once and returned by reference, so callers add and remove rows on this same list.
	 */
	private LinkedList<HashMap<String, Object>> listData = new LinkedList<HashMap<String, Object>>();
	private boolean isPromptShowed = false;
	
	public boolean isPromptShowed() {
		return isPromptShowed;
	}
	
	public LinkedList<HashMap<String, Object>> getListData() {
		return listData;
	}
	
	public int getOrderIdPositon() {
		return orderIdPositon;
	}

	public void setOrderIdPositon(int orderIdPositon) {
		this.orderIdPositon = orderIdPositon;
	}

	public int getRemoteTotal() {
		return remoteTotal;
	}

	public void setRemoteTotal(int remoteTotal) {
		this.remoteTotal = remoteTotal;
	}

	public int getReturnTotal() {
		return returnTotal;
	}

	public void setReturnTotal(int returnTotal) {
		this.returnTotal = returnTotal;
	}
	
	public double getTransactionAmount() {
		return transactionAmount;
	}

	public void setTransactionAmount(double transactionAmount) {
		this.transactionAmount = transactionAmount;
	}

	public int getTrading() {
		return trading;
	}

	public void setTrading(int trading) {
		this.trading = trading;
	}
	
	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
	
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
	
	public boolean isLoading() {
		return isLoading;
	}
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public boolean isPromtTextShowed() {
		return isPromtTextShowed;
	}

	public void setPromtTextShowed(boolean isPromtTextShowed) {
		this.isPromtTextShowed = isPromtTextShowed;
	}
	
}
