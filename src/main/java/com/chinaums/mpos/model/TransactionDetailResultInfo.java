package com.chinaums.mpos.model;

/**
 * 交易详情中的一项（resultSet 的元素）
 */
public class TransactionDetailResultInfo {
	public String index; // 显示序号，大于 0 才显示
	public String key; // 字段名
	public String name; // 显示名称
	public String value; // 值
}
