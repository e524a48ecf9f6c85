package com.chinaums.mpos.model;

/**
 * 单项交易限额：name 为 Single / Day / Month，value 为限额文本
 */
public class CardLimitInfo {
	public String name;
	public String value;
}
