/*
 * Lists IC card transaction details from a linked list of maps. Each map fills amount, time, type
 * and merchant mark from the keys "item_amount", "item_time", "item_type" and "item_mark". Rows
 * are inflated once and their text views are cached in a ListItemView tag for reuse.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinaums.mpos.R;

import java.util.HashMap;
import java.util.LinkedList;

public class IcCardTransactionDetailAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private LinkedList<HashMap<String, Object>> listItems;

	public IcCardTransactionDetailAdapter(Context context, LinkedList<HashMap<String, Object>> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		// The list must not be null, since size is called on it directly.
		return listItems.size();

	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView carries its ListItemView in its tag; a new one is inflated and
		// tagged below.
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.activity_ic_card_transaction_detail_item, null);
			// 获取控件对象
			listItemView.amount = (TextView) convertView.findViewById(R.id.ic_card_trans_amount);
			listItemView.time = (TextView) convertView.findViewById(R.id.ic_card_trans_time);
			listItemView.type = (TextView) convertView.findViewById(R.id.ic_card_trans_type);
			listItemView.mark = (TextView) convertView.findViewById(R.id.ic_card_trans_merchant_mark);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// 设置控件属性
		listItemView.amount.setText(String.valueOf(listItems.get(position).get("item_amount")));
		// String.valueOf turns a missing key into the text "null", which is then shown as it is.
		listItemView.time.setText(String.valueOf(listItems.get(position).get("item_time")));
		listItemView.type.setText(String.valueOf(listItems.get(position).get("item_type")));
		listItemView.mark.setText(String.valueOf(listItems.get(position).get("item_mark")));
		return convertView;
	}

	public final class ListItemView { // 自定义控件集合
		TextView amount;
		TextView time;
		TextView type;
		TextView mark;
	}
}
