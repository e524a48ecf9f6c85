/*
 * Binds a linked list of string-keyed maps, one per scan-code trade of the day, to list rows for
 * DayScanCodeTradeActivity. getView reuses rows through a ListItemView holder kept in each row's
 * tag. It fills money, status, time, channel and clerk from fixed map keys. A row tap is sent back
 * to the activity through a weak reference, so the adapter does not hold the activity strongly.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.acquire.DayScanCodeTradeActivity;
import com.chinaums.mpos.model.ScanCodeDayTradeInfo;
import com.chinaums.mpos.view.SwipeListView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

public class ScanCodeDayTradeAdapter extends BaseAdapter {

	private Context context; 

	private LayoutInflater listContainer;
	private LinkedList<HashMap<String, Object>> listItems;
	private SwipeListView mSwipeListView;

	public ScanCodeDayTradeAdapter(Context context,
			LinkedList<HashMap<String, Object>> listItems, SwipeListView mSwipeListView) {
		this.context = context;
		// The context must be a DayScanCodeTradeActivity; any other context makes this cast throw
		// ClassCastException.
		weak = new WeakReference<DayScanCodeTradeActivity>(
				(DayScanCodeTradeActivity) context);
		listContainer = LayoutInflater.from(context);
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
		// Row ids are plain positions, so they shift whenever items are added to or removed from
		// the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		final ListItemView listItemView;
		// A row is inflated only when the list has no recycled view to pass in. The holder then
		// caches the child views so later binds skip findViewById.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(
					R.layout.activity_day_transactions_listview, null);
			RelativeLayout rlBack =	(RelativeLayout) convertView.findViewById(R.id.back);
			// The back layer is hidden on every row inflated here, so only the front layer is
			// shown.
			rlBack.setVisibility(View.GONE);
			
			listItemView.money = (TextView) convertView.findViewById(R.id.same_item_money);
			listItemView.status = (TextView) convertView.findViewById(R.id.same_item_status);
			listItemView.timePrompt = (TextView) convertView.findViewById(R.id.time_prompt);
			listItemView.time = (TextView) convertView.findViewById(R.id.same_item_time);
			listItemView.llDayTradeListView = (LinearLayout) convertView.findViewById(R.id.liner_day_listview);
			listItemView.channelName = (TextView) convertView.findViewById(R.id.cardno);
			listItemView.channel = (TextView) convertView.findViewById(R.id.same_item_cardno);
			listItemView.clerkNo = (TextView) convertView.findViewById(R.id.clerk_No);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// String.valueOf turns a missing key into the text "null", which matches neither status
		// branch below.
		String statusStr = String.valueOf(listItems.get(position).get("item_billStatus"));
		final String payChannel = String.valueOf(listItems.get(position).get("item_targetSys"));
		// clerkNoStr is a field that is overwritten on each bind; only the current call reads it
		// afterwards.
		clerkNoStr = (String) listItems.get(position).get("item_clerkNo");
		
		// A new listener is set on every bind so that a recycled row reports the position it now
		// shows, not the one it was inflated for.
		listItemView.llDayTradeListView.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				DayScanCodeTradeActivity cont = weak.get();
				cont.toItemDetail(position);
			}
			
		});
		
		//是否显示收银员姓名
		if (clerkNoStr != null && !"".equals(clerkNoStr)) {
			listItemView.clerkNo.setVisibility(View.VISIBLE);
			listItemView.clerkNo.setText(clerkNoStr);
		}else{
			listItemView.clerkNo.setText("");
			listItemView.clerkNo.setVisibility(View.GONE);
		}
		
		// REFUND shows the refunded amount under the original-trade-time label in the cancelled
		// color. PAID shows the total amount under the plain trade-time label in the success
		// color.
		if ("REFUND".equals(statusStr)) {
			listItemView.status.setTextColor(context.getResources().getColor(R.color.dayTrans_cancelled));
			listItemView.timePrompt.setText(R.string.original_trade_time);
			listItemView.status.setText(R.string.has_refund);
			listItemView.money.setText(String.valueOf(listItems.get(position).get("item_show_refund_money")));
		} else if ("PAID".equals(statusStr)) {
			listItemView.status.setTextColor(context.getResources().getColor(R.color.history_success));
			listItemView.timePrompt.setText(R.string.trans_time);
			listItemView.status.setText(R.string.success);
			listItemView.money.setText(String.valueOf(listItems.get(position).get("item_show_total_money")));
		}
		
		listItemView.channel.setText( ScanCodeDayTradeInfo.getPayChannel(payChannel));
		// Only the first 19 characters of the pay time are shown. A value shorter than that,
		// including a missing key read as "null", makes substring throw
		// StringIndexOutOfBoundsException.
		listItemView.time.setText(String.valueOf(listItems.get(position).get("item_payTime")).substring(0, 19));
		listItemView.channelName.setText(R.string.scan_code_channel);
		
		return convertView;
	}

	/**
	 * Holder kept in each row's tag so getView can rebind a recycled row without looking up its
	 * children again.
	 */
	public final class ListItemView { // 自定义控件集合

		TextView money;
		TextView status;
		TextView time;
		TextView channelName;
		TextView channel;
		TextView timePrompt;
		TextView clerkNo;
		LinearLayout llDayTradeListView;
	}

	/**
	 * Set once from the constructor's context; click listeners resolve the activity through it at
	 * tap time.
	 */
	private WeakReference<DayScanCodeTradeActivity> weak;
	private String clerkNoStr;

}
