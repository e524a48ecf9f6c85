/*
 * Builds the electronic-cash menu from a linked list of maps, one row per map. The
 * "item_imageview" key gives the icon resource and "item_title" gives the row text. The title also
 * chooses the row background and, on tap, which of three ElectronicCashTransactionActivity methods
 * is called. Titles are matched against the manage_electronic_cash1 to manage_electronic_cash3
 * string resources. The activity is reached through a weak reference made from the constructor's
 * context.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.management.ElectronicCashTransactionActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

public class ElectronicCashTransactionAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private Context context;
	private LinkedList<HashMap<String, Object>> listItems;
	/**
	 * A weak reference to the host activity, used only inside the row click listener.
	 */
	WeakReference<ElectronicCashTransactionActivity> weak;

	public ElectronicCashTransactionAdapter(Context context, LinkedList<HashMap<String, Object>> listItems) {
		this.context = context;
		// The context must be an ElectronicCashTransactionActivity, or this cast throws
		// ClassCastException.
		weak =new WeakReference<ElectronicCashTransactionActivity>((ElectronicCashTransactionActivity) context);
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		// There is no null check, so the list passed in must not be null.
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
		ListItemView listItemView;

		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.activity_managecenter_listitem, null);
			listItemView.iconImageView = (ImageView) convertView.findViewById(R.id.managecenter_imageview);
			listItemView.titleName = (TextView) convertView.findViewById(R.id.managecenter_titletext);
			listItemView.linearCenter1 = (RelativeLayout) convertView.findViewById(R.id.linear_center1);
			listItemView.linearCenterImageview = (LinearLayout) convertView.findViewById(R.id.linear_imageview);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// The icon id is stored as an Object and converted with String.valueOf, then
		// Integer.parseInt. The value must be an int resource id or its decimal string; a missing
		// key becomes "null" and parseInt throws NumberFormatException.
		int imageview = Integer.parseInt(String.valueOf(listItems.get(position).get("item_imageview")));
		final String title_text = String.valueOf(listItems.get(position).get("item_title"));

		// The default background is set first on every bind so a recycled row does not keep the
		// alternate one; only the manage_electronic_cash3 title switches to
		// electronic_cash_transaction_bg1.
		listItemView.linearCenterImageview.setBackgroundResource(R.drawable.electronic_cash_transaction_bg);
		if (context.getResources().getString(R.string.manage_electronic_cash3).equals(title_text)) {
			listItemView.linearCenterImageview.setBackgroundResource(R.drawable.electronic_cash_transaction_bg1);
		}

		listItemView.iconImageView.setImageResource(imageview);
		listItemView.titleName.setText(title_text);

		// The three title checks are separate ifs, so a title matching none of the strings makes a
		// tap do nothing. For example, a title equal to manage_electronic_cash2 calls only
		// btnClickNoSentCashTransaction.
		listItemView.linearCenter1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ElectronicCashTransactionActivity cont =weak.get();
				if (context.getResources().getString(R.string.manage_electronic_cash1).equals(title_text)) {
					cont.btnClickSentCashTransaction();
				}
				if (context.getResources().getString(R.string.manage_electronic_cash2).equals(title_text)) {
					cont.btnClickNoSentCashTransaction();
				}
				if (context.getResources().getString(R.string.manage_electronic_cash3).equals(title_text)) {
					cont.btnClickCashTransaction();
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the icon, title and the two containers of a row; the click listener hangs on
	 * linearCenter1.
	 */
	public final class ListItemView {
		ImageView iconImageView;
		TextView titleName;
		RelativeLayout linearCenter1;
		LinearLayout linearCenterImageview;
	}
}
