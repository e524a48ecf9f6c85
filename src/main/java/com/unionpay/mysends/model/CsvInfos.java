/*
 * Immutable key and value pair. Both strings are fixed at construction and exposed only through
 * getters.
 */
package com.unionpay.mysends.model;

/**
 * address.csv的一行，key为地区code，value为地区名
 */
public class CsvInfos {

	private String key;
	private String value;

	public CsvInfos(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "CsvInfos [key=" + key + ", value=" + value + "]";
	}
}
