/*
 * Holds one detail row as an id, a name and a key-value pair.
 */
package com.chinaums.mpos.model;

public class DetailsItemInfo {
	public String id;
	public String name;
	public String key;		// 详情名称
	public String value;	// 详情对应值
}
