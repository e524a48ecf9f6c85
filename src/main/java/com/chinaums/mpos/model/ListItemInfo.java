package com.chinaums.mpos.model;

/**
 * 描述：List Item信息类
 */

public class ListItemInfo {
	public int iconResId;// 图标id
	public int titleResId;// 名称id
	/**
	 * Runnable holding the item's action; nothing here checks it for null.
	 */
	public Runnable function;// 功能
}
