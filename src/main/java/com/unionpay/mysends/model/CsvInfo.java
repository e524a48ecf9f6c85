/*
 * Immutable: code and areaName are set once in the constructor and have no setters. AreaAdapter
 * displays only areaName.
 */
package com.unionpay.mysends.model;

/**
 * 地区csv的一行：code（省3位、市6位、县10位）和地区名
 */
public class CsvInfo {

	private String code;
	private String areaName;

	public CsvInfo(String code, String areaName) {
		this.code = code;
		this.areaName = areaName;
	}

	public String getCode() {
		return code;
	}

	public String getAreaName() {
		return areaName;
	}

	@Override
	public String toString() {
		return "CsvInfo [code=" + code + ", areaName=" + areaName + "]";
	}
}
