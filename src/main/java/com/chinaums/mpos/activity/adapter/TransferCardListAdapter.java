/*
 * Binds a linked list of string-keyed maps, one per saved bank card, to swipeable rows for
 * TransferSelectCardActivity. Each bind fills the icon, bank name and card number from the map and
 * sets two listeners. The delete layer asks the activity to delete that row and then closes opened
 * swipe rows in the shared SwipeListView. The confirm layer asks the activity to go on with that
 * card. The activity is reached through a weak reference taken from the constructor's context.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.qmf.TransferSelectCardActivity;
import com.chinaums.mpos.view.SwipeListView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

public class TransferCardListAdapter extends BaseAdapter {

	private Context context; // 运行上下文
	private LayoutInflater listContainer; // 视图容器
	private LinkedList<HashMap<String, Object>> listItems; // 列表
	private SwipeListView mSwipeListView;

	public final class ListItemView { // 自定义控件集合

		ImageView icon;
		TextView tv1;

		LinearLayout delLeft;
		LinearLayout toConfirm;
		TextView bankName, cardNo;
	}
	private WeakReference<TransferSelectCardActivity> weak;

	public TransferCardListAdapter(Context context,
			LinkedList<HashMap<String, Object>> listItems, SwipeListView mSwipeListView) {
		this.context = context;
		// The context must be a TransferSelectCardActivity, or this cast throws
		// ClassCastException.
		weak = new WeakReference<TransferSelectCardActivity>(
				(TransferSelectCardActivity) context);
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = listItems;
		this.mSwipeListView = mSwipeListView;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			// The holder caches the delete and confirm layers, the icon and both texts, so
			// recycled rows skip findViewById.
			convertView = listContainer.inflate(
					R.layout.activity_transfer_select_card_item, null);

			listItemView.delLeft = (LinearLayout) convertView
					.findViewById(R.id.linear_del);
			listItemView.toConfirm = (LinearLayout) convertView
					.findViewById(R.id.linear_confirm);

			listItemView.icon = (ImageView) convertView
					.findViewById(R.id.item_icon);
			listItemView.bankName = (TextView) convertView
					.findViewById(R.id.bank_name);
			listItemView.cardNo = (TextView) convertView
					.findViewById(R.id.item_card_no);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// The icon value holds a drawable resource id. Its text must parse as an int, or parseInt
		// throws NumberFormatException; a missing key throws NullPointerException on toString.
		listItemView.icon.setImageResource(Integer.parseInt(listItems
				.get(position).get("icon").toString()));
		listItemView.bankName.setText(String.valueOf(listItems.get(position)
				.get("bankName")));
		listItemView.cardNo.setText(String.valueOf(listItems.get(position).get(
				"bankCardId")));

		// Both listeners are replaced on every bind so a recycled row acts on the position it now
		// shows.
		listItemView.delLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TransferSelectCardActivity cont = weak.get();
				cont.delItem(position);
				// After the activity deletes the item, every swiped-open row in the list is
				// closed.
				mSwipeListView.closeOpenedItems();
			}
		});
		
		listItemView.toConfirm.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				TransferSelectCardActivity cont = weak.get();
				cont.toConfirm(position);
			}
		});

		return convertView;
	}
}
