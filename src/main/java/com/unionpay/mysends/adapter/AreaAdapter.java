/*
 * Adapts a list of CsvInfo rows to one list column, one text row per region, and shows only the
 * region name. The list is held by reference, not copied.
 */
package com.unionpay.mysends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unionpay.mysends.R;
import com.unionpay.mysends.model.CsvInfo;

import java.util.List;

/**
 * 省市县选择的一列，每行显示地区名
 */
public class AreaAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CsvInfo> list;

	public AreaAdapter(Context context, List<CsvInfo> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position, so ids do not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		// Rows are recycled: the TextView is looked up once and stored as the view's tag, so a
		// reused convertView skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ms_item_area, null);
			name = (TextView) convertView.findViewById(R.id.area_name);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(list.get(position).getAreaName());
		return convertView;
	}
}
