/*
 * Shows region entries in pinyin order. The constructor sorts the caller's list in place before
 * anything is drawn, and each row shows its item's getDisplayInfo text.
 */
package com.unionpay.mysends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.unionpay.mysends.R;
import com.unionpay.mysends.view.sort.ContactItemComparator;
import com.unionpay.mysends.view.sort.ContactItemInterface;

import java.util.Collections;
import java.util.List;

/**
 * 地区选择列表。构造时按拼音把传入的list原地排序，所以调用方用同一个list按位置取到的就是显示的那一项
 */
public class CityAdapter extends ArrayAdapter<ContactItemInterface> {

	private int resource;

	public CityAdapter(Context context, int resource, List<ContactItemInterface> items) {
		super(context, resource, items);
		this.resource = resource;
		// Sorting after super works because ArrayAdapter keeps a reference to this same list, so
		// the adapter's rows and the caller's list share one order.
		Collections.sort(items, new ContactItemComparator());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			// Inflates the resource passed to the constructor, which must contain a TextView with
			// id cityName. That view is cached as the tag for reuse.
			convertView = LayoutInflater.from(getContext()).inflate(resource, null);
			name = (TextView) convertView.findViewById(R.id.cityName);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(getItem(position).getDisplayInfo());
		return convertView;
	}
}
