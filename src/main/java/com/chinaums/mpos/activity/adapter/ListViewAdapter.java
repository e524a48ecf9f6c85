/*
 * Renders the past-transactions list from a linked list of maps, one row per map. Each row gets a
 * payment type badge, clerk number, status color, amount, time and formatted card number. Label
 * strings are read once in the constructor and compared with each row's values to pick badges and
 * colors. A tap on a row's front layout calls PastTransactionsActivity.toItemDetail with the
 * position, through a weak reference made from the constructor's context.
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
import com.chinaums.mpos.activity.acquire.PastTransactionsActivity;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.view.AbPullListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

public class ListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private Context context;
	private LinkedList<HashMap<String, Object>> listItems;
	private AbPullListView mAbPullListView;
	/**
	 * These five labels are cached from resources in the constructor so that getView compares
	 * strings without reading resources for them on each row.
	 */
	private String returnOfGoods;
	private String consumption;
	private String consumerCrevoked;
	private String cardPay;
	private String accountPay;
	WeakReference<PastTransactionsActivity> weak;
	/**
	 * The context must be a PastTransactionsActivity because of the cast below; mAbPullListView is
	 * only stored.
	 */
	public ListViewAdapter(Context context, LinkedList<HashMap<String, Object>> listItems, AbPullListView mAbPullListView) {
		this.context = context;
		this.weak = new WeakReference<>((PastTransactionsActivity) context);
		this.mAbPullListView = mAbPullListView;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;

		this.returnOfGoods = context.getResources().getString(R.string.return_of_goods);
		this.consumption = context.getResources().getString(R.string.consumption);
		this.consumerCrevoked = context.getResources().getString(R.string.consumer_crevoked);
		this.cardPay = context.getResources().getString(R.string.bankcard_aquire);
		this.accountPay = context.getResources().getString(R.string.phone_aquire);
	}

	@Override
	public int getCount() {
		// There is no null check, so listItems must not be null.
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
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.activity_past_transactions_items, null);
			listItemView.reprintIcon = (ImageView) convertView.findViewById(R.id.reprint_icon);
			listItemView.reprintLayout = (LinearLayout) convertView.findViewById(R.id.reprint_layout);
			listItemView.paymentType = (TextView) convertView.findViewById(R.id.item_payment_type);
			listItemView.paymentTypeName = (TextView) convertView.findViewById(R.id.item_cardno_text);
			listItemView.cardNo = (TextView) convertView.findViewById(R.id.item_cardno);
			listItemView.money = (TextView) convertView.findViewById(R.id.item_money);
			listItemView.status = (TextView) convertView.findViewById(R.id.item_status);
			listItemView.time = (TextView) convertView.findViewById(R.id.item_time);
			listItemView.clerkNo=(TextView) convertView.findViewById(R.id.clerk_No);
			listItemView.linearCenter1 = (LinearLayout) convertView.findViewById(R.id.front_layout);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// String.valueOf never returns null; a missing key yields "null", which counts as
		// non-blank below and is shown as the badge text.
		String paymentType = String.valueOf(listItems.get(position).get("item_payment_type"));
		String status = String.valueOf(listItems.get(position).get("item_status"));
		// A bank-card payment shows the bank-card badge and label. An account payment shows the
		// phone label instead. Any other non-blank type is shown as it is with the bank-card
		// label. A type that is blank after removing spaces gets a white background and empty
		// text.
		if (paymentType.equals(context.getResources().getString(R.string.bankcard_aquire))) {
			listItemView.paymentType.setBackgroundResource(R.drawable.gray_bg);
			listItemView.paymentType.setText(cardPay);
			listItemView.paymentTypeName.setText(R.string.bankcard);
		} else if (accountPay.equals(paymentType)) {
			listItemView.paymentType.setBackgroundResource(R.drawable.gray_bg);
			listItemView.paymentType.setText(accountPay);
			listItemView.paymentTypeName.setText(R.string.todays_item_phone_number);
		} else if(paymentType != null && !"".equals(paymentType.replace(" ", ""))) {
		    listItemView.paymentType.setBackgroundResource(R.drawable.gray_bg);
		    listItemView.paymentType.setText(paymentType);
		    listItemView.paymentTypeName.setText(R.string.bankcard);
		} else {
			listItemView.paymentType.setBackgroundResource(R.drawable.whtie);
			listItemView.paymentType.setText("");
			listItemView.paymentTypeName.setText(R.string.bankcard);
		}
		
		// A missing clerk value becomes the string "null", which is why the check below rejects
		// "null" as well as what Common.hasValue rejects.
		String clerkNo = String.valueOf(listItems.get(position).get("clerk_No"));

		// If the cached holder lacks the clerk view, it is looked up again from the row, and both
		// the missing view and the lookup result are reported through MobclickAgent.reportError.
		if(listItemView.clerkNo == null){
			MobclickAgent.reportError(context, "历史clerkNo为空");
			listItemView.clerkNo=(TextView) convertView.findViewById(R.id.clerk_No);
			MobclickAgent.reportError(context, "重赋值clerkNo="+(listItemView.clerkNo == null ? "null" : "not null"));
		}
		
		// GONE removes the clerk label's space entirely when there is no clerk number.
		if(Common.hasValue(clerkNo) && !"null".equals(clerkNo)){
			listItemView.clerkNo.setVisibility(View.VISIBLE);
			listItemView.clerkNo.setText(clerkNo);
		}else{
			listItemView.clerkNo.setText("");
			listItemView.clerkNo.setVisibility(View.GONE);
		}
		
		// The last if/else always sets the color, so only the consumption status ends up with
		// history_success. Every other status, including consumerCrevoked and returnOfGoods, ends
		// up history_gray.
		if (consumerCrevoked.equals(status)) {
			listItemView.status.setTextColor(context.getResources().getColor(R.color.history_gray));
		}
		if (returnOfGoods.equals(status)) {
			listItemView.status.setTextColor(context.getResources().getColor(R.color.history_gray));
		}
		if (consumption.equals(status)) {
			listItemView.status.setTextColor(context.getResources().getColor(R.color.history_success));
		} else {
			listItemView.status.setTextColor(context.getResources().getColor(R.color.history_gray));
		}
		// The amount goes through Common.moneyTran and the card number through
		// Common.getFormatCardNo, both on the String.valueOf form of the map values.
		listItemView.money.setText(Common.moneyTran(String.valueOf(listItems.get(position).get("item_money")), 1));
		listItemView.time.setText(String.valueOf(listItems.get(position).get("item_time")));
		listItemView.cardNo.setText(Common.getFormatCardNo(String.valueOf(listItems.get(position).get("item_cardno"))));
		listItemView.status.setText(status);

		// The listener captures the final position and fetches the activity from the weak
		// reference only when the row is tapped.
		listItemView.linearCenter1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PastTransactionsActivity cont=weak.get();
				cont.toItemDetail(position);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's views; the clerkNo entry may be looked up again in getView if it was found
	 * null.
	 */
	public final class ListItemView {
		ImageView reprintIcon;
		LinearLayout reprintLayout;
		TextView paymentType;
		TextView paymentTypeName;
		TextView cardNo;
		TextView money;
		TextView status;
		TextView time;
		TextView clerkNo;
		LinearLayout linearCenter1;
	}
}
