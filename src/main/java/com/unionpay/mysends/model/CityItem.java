/*
 * getItemForIndex returns the pinyin full name and getDisplayInfo returns the shown name, which
 * CityAdapter puts in each row.
 */
package com.unionpay.mysends.model;

import com.unionpay.mysends.view.sort.ContactItemInterface;

/**
 * 地址选择列表的一项：显示的地区名和用于排序的拼音
 */
public class CityItem implements ContactItemInterface {

	private String name;
	private String fullName;

	public CityItem(String name, String fullName) {
		this.name = name;
		this.fullName = fullName;
	}

	@Override
	public String getItemForIndex() {
		return fullName;
	}

	@Override
	public String getDisplayInfo() {
		return name;
	}
}
