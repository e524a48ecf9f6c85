/*
 * Binds a list of transaction records into swipeable rows showing card number, amount, pay time,
 * status and an optional clerk number, and sends row taps back to the host activity. getView
 * reuses the HoldView stored in a recycled row's tag, resets the status and reprint button to
 * their disabled look, and then styles the row by order state. A tap on the front layout opens the
 * item detail. A tap on the reprint layout asks the activity to reprint and then closes the opened
 * swipe item.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.acquire.RealPaymentTransactionActivity;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.view.AbPullListView;
import com.chinaums.mpos.view.SwipeListView;

import java.lang.ref.WeakReference;
import java.util.List;

public class RealPaymentTransactionAdapter extends BaseAdapter {
	private List<CommonTransactionInfo> list;
	private LayoutInflater listContainer;
	private Context context;
	private SwipeListView listView;
	/**
	 * Held weakly, so the adapter does not keep the activity reachable. The click handlers fetch
	 * it at tap time.
	 */
	WeakReference<RealPaymentTransactionActivity> weak;
	public RealPaymentTransactionAdapter(Context context,
			List<CommonTransactionInfo> list, AbPullListView listView) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.list = list;
		// The cast throws ClassCastException unless the list view passed in is a SwipeListView.
		// The reprint handler needs that type for closeOpenedItems.
		this.listView = (SwipeListView) listView;
		// The constructor throws ClassCastException unless the context is a
		// RealPaymentTransactionActivity.
		weak=new WeakReference<RealPaymentTransactionActivity>((RealPaymentTransactionActivity) context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CommonTransactionInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(final int itemposition, View convertView, ViewGroup parent) {
		final int position=itemposition;
		HoldView holdView;
		// Only newly inflated rows look up their child views. Recycled rows bring back the
		// HoldView stored in their tag.
		if (null == convertView) {
			holdView = new HoldView();
			convertView = listContainer.inflate(R.layout.activity_real_payment_transaction_item, null);
			holdView.reprintIcon = (ImageView) convertView.findViewById(R.id.reprint_icon);
			holdView.reprintLayout = (LinearLayout) convertView.findViewById(R.id.reprint_layout);
			holdView.cardNo = (TextView) convertView.findViewById(R.id.item_cardno);
			holdView.money = (TextView) convertView.findViewById(R.id.item_money);
			holdView.status = (TextView) convertView.findViewById(R.id.item_status);
			holdView.time = (TextView) convertView.findViewById(R.id.item_time);
			holdView.clerkNo = (TextView) convertView.findViewById(R.id.clerk_No);
			holdView.linearCenter1 = (LinearLayout) convertView
					.findViewById(R.id.front_layout);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}

		CommonTransactionInfo info = getItem(position);
		// Reset before the switch because a recycled row still carries the previous record's
		// status text, reprint background and icon. Without the reset, a row with state 0 or no
		// state would show stale values.
		holdView.status.setText("");
		holdView.reprintLayout.setBackgroundResource(R.drawable.today_trans_cannot_revocation);
		holdView.reprintIcon.setImageResource(R.drawable.cannot_reprint);
		if(Common.hasValue(info.orderState)){
			// orderState must be a decimal integer string, or this throws NumberFormatException.
			// State 0 and values outside 0..4 leave the status text empty.
			switch (Integer.parseInt(info.orderState)) {
			case 0:			
				break;
			// Only state 1 switches the reprint button to its active background and icon. Every
			// other state keeps the cannot-reprint drawables set above.
			case 1:
				holdView.status.setTextColor(context.getResources().getColor(R.color.success_transaction));
				holdView.status.setText(R.string.success);
				holdView.reprintLayout.setBackgroundResource(R.drawable.today_trans_revoucher);
				holdView.reprintIcon.setImageResource(R.drawable.trans_revoucher_btn_icon);
				break;
			case 2:
				holdView.status.setTextColor(context.getResources().getColor(R.color.fail_transaction));
				holdView.status.setText(R.string.fail);
				break;
			case 3:
				holdView.status
						.setTextColor(context.getResources().getColor(R.color.paying_transaction));
				holdView.status.setText(R.string.repaymenting);
				break;
			case 4:
				holdView.status
						.setTextColor(context.getResources().getColor(R.color.dayTrans_cancelled));
				holdView.status.setText(R.string.orderState_4);
				break;
			}			
		}

		holdView.money.setText(Common.moneyTran(info.amount,1));
		holdView.time.setText(info.payTime);
		holdView.cardNo.setText(Common.getFormatCardNo(info.bankCardNo));
		
		// String.valueOf turns a null employee into the text "null", so that literal is rejected
		// along with empty values. The GONE branch hides the clerk view so that it takes no space.
		String clerkNo_str = String.valueOf(info.employee);
		if(Common.hasValue(clerkNo_str) && !"null".equals(clerkNo_str)){
			holdView.clerkNo.setText(clerkNo_str);
			holdView.clerkNo.setVisibility(View.VISIBLE);
		}else{
			holdView.clerkNo.setText("");
			holdView.clerkNo.setVisibility(View.GONE);
		}
		// Listeners are replaced on every bind, so a recycled row always reports the position it
		// currently shows, captured in the final local.
		holdView.linearCenter1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				RealPaymentTransactionActivity cont=weak.get();
				cont.toItemDetail(position);
			}
		});
		holdView.reprintLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RealPaymentTransactionActivity cont=weak.get();
				// The opened swipe item is closed after the reprint request, so the row slides
				// back.
				cont.reprint(position);
				listView.closeOpenedItems();
				}
			});
		return convertView;
	}

	/**
	 * Holds the child views looked up once per inflated row, kept in the row's tag.
	 */
	public class HoldView {
		TextView cardNo,money,status,time,clerkNo;
		LinearLayout reprintLayout;
		LinearLayout linearCenter1;
		ImageView reprintIcon;
		CheckBox checkBox;
	}
}
