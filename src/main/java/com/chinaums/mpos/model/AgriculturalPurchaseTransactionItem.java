/*
 * Holds the title and left icon resource of one share entry in a list.
 */
package com.chinaums.mpos.model;

/**
 * 描述：支持惠农中分享Item条目item(这里tip就用提示分享)
 */

public class AgriculturalPurchaseTransactionItem {
	public String title;// 标题
	public int imageRes;// 左边图标
}
