/*
 * Feeds a short menu list in which each item supplies a title and an icon resource, using one
 * reusable row layout with cached child views. Rows are told apart only by position. Position 1
 * gets its own icon background, and a tap calls toAmountRecharge on the owning activity for
 * position 0 or toAgriculturalPayment for position 1. Other positions are shown but do nothing
 * when tapped. The activity is reached through a weak reference, so the constructor's context must
 * be that activity or the cast throws.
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
import com.chinaums.mpos.activity.management.AgriculturalPurchaseTransactionActivity;
import com.chinaums.mpos.model.AgriculturalPurchaseTransactionItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class AgriculturalPurchaseTransactionAdapter extends BaseAdapter {
	private List<AgriculturalPurchaseTransactionItem> list;
	private LayoutInflater inflater;
	private WeakReference<AgriculturalPurchaseTransactionActivity> weak;

	public AgriculturalPurchaseTransactionAdapter(Context context,
			List<AgriculturalPurchaseTransactionItem> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		weak = new WeakReference<AgriculturalPurchaseTransactionActivity>(
				(AgriculturalPurchaseTransactionActivity) context);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView view;
		if (convertView == null) {
			view = new HoldView();
			convertView = inflater.inflate(
					R.layout.activity_managecenter_listitem, null);
			view.iconImageView = (ImageView) convertView
					.findViewById(R.id.managecenter_imageview);
			view.title = (TextView) convertView
					.findViewById(R.id.managecenter_titletext);
			view.relativeLayout = (LinearLayout) convertView
					.findViewById(R.id.linear_center1);
			view.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.linear_imageview);
			convertView.setTag(view);
		} else {
			view = (HoldView) convertView.getTag();
		}

		view.title.setText(list.get(position).title);
		view.iconImageView.setImageResource(list.get(position).imageRes);
		// The default background is set on every bind first, so a recycled row that was once at
		// position 1 loses the special background.
		view.linearLayout.setBackgroundResource(R.drawable.electronic_cash_transaction_bg);
		if (position == 1) {
			view.linearLayout
					.setBackgroundResource(R.drawable.agricultural_payment_icon_bg);
		}
		// The listener is rebuilt on each bind so it captures the current position.
		view.relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgriculturalPurchaseTransactionActivity con = weak.get();
				if (position == 0) {
					con.toAmountRecharge();
				} else if (position == 1) {
					con.toAgriculturalPayment();
				}

			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views, found once when the row is inflated.
	 */
	class HoldView {
		ImageView iconImageView; // 图标
		TextView title; // 标题
		LinearLayout relativeLayout;
		LinearLayout linearLayout;
	}

}
