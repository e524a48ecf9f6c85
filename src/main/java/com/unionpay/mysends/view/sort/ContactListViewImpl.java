/*
 * Adds nothing to ListView: both constructors only hand their arguments to it, so it works as a
 * plain list.
 */
package com.unionpay.mysends.view.sort;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按拼音排序显示的地区列表，配合CityAdapter使用
 */
public class ContactListViewImpl extends ListView {

	public ContactListViewImpl(Context context) {
		super(context);
	}

	public ContactListViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
