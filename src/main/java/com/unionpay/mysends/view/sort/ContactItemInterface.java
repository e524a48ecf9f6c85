package com.unionpay.mysends.view.sort;

/**
 * 可排序列表的一项
 */
public interface ContactItemInterface {

	/**
	 * 排序和索引用的字符串（拼音）
	 */
	String getItemForIndex();

	/**
	 * 列表上显示的文字
	 */
	String getDisplayInfo();
}
