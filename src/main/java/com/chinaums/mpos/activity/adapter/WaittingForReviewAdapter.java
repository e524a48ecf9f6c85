/*
 * Shows a list of CommonTransactionInfo records as review rows with amount, order time, masked
 * card number, order state and clerk. The chekBoxIsVisible flag is fixed at construction and picks
 * the row layout. When false, the pending-review layout is used, with a check image that mirrors
 * each record's saved check state. When true, the reviewed layout is used without it.
 * orderStatetran maps the numeric state text to a string resource for the state column.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.util.Common;

import java.util.List;

public class WaittingForReviewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**checkBox隐藏标志*/
	private boolean chekBoxIsVisible = false;
	/**条目集合*/
	private List<CommonTransactionInfo> list;
	

	public WaittingForReviewAdapter(Context context,List<CommonTransactionInfo> list,
			boolean chekBoxIsVisible) {
		inflater = LayoutInflater.from(context);
		this.chekBoxIsVisible = chekBoxIsVisible;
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
		return position;
	}

	@Override
	public View getView(int position, View layout, ViewGroup parent) {

		// A fresh holder is built on every call, but it is kept only when a row is inflated; for a
		// recycled row it is replaced by the one in the tag.
		HoldView holdView = new HoldView();
		
		if (layout == null) {
			// When the flag is true, checkBox is never looked up and stays null, so the check
			// state is bound only in the false case below.
			if (chekBoxIsVisible) {
				layout = inflater.inflate(R.layout.reviewed_item, null);
			} else {
				layout = inflater.inflate(R.layout.waitting_for_review_item, null);
				holdView.checkBox = (ImageView) layout
						.findViewById(R.id.reviewItem_checkBox);
			}

			holdView.amount = (TextView) layout.findViewById(R.id.agent_amount);
			holdView.time = (TextView) layout.findViewById(R.id.review_time);
			holdView.bankNo = (TextView) layout.findViewById(R.id.agent_bankNo);
			holdView.state = (TextView) layout.findViewById(R.id.agent_state);
			
			holdView.clerkNo = (TextView) layout.findViewById(R.id.clerkNo_review);

			layout.setTag(holdView);
		} else {
			holdView = (HoldView) layout.getTag();
			
		}
		CommonTransactionInfo itemInfo = list.get(position);
		
		if (!chekBoxIsVisible) {
			// 把保存的状态显示到checkbox上
			holdView.checkBox.setSelected(itemInfo.isCheckBoxState());
		}
		// The card number is masked with asterisks first and then grouped for display.
		holdView.amount.setText(Common.moneyTran(itemInfo.getAmount(), 1));
		holdView.time.setText(itemInfo.getOrderTime());
		holdView.bankNo.setText(Common.cardNoFormat(Common.getAsteriskCardNo(itemInfo.getBankCardNo())));
		// -1 means the state is empty, and then the recycled row's state text is cleared.
		if (orderStatetran(itemInfo.getOrderState()) != -1) {
			holdView.state.setText(orderStatetran(itemInfo.getOrderState()));
		} else {
			holdView.state.setText("");
		}
		
		// The clerk line is cleared and hidden when there is no employee, so a recycled row does
		// not keep another record's clerk.
		if (Common.hasValue(itemInfo.getEmployee())) {
			holdView.clerkNo.setText(itemInfo.getEmployee());
			holdView.clerkNo.setVisibility(View.VISIBLE);
		}else{
			holdView.clerkNo.setText("");
			holdView.clerkNo.setVisibility(View.GONE);
		}

		return layout;
	}

	public class HoldView {
		TextView amount;
		TextView time;
		TextView bankNo;
		TextView state;
		TextView clerkNo;
		ImageView checkBox;
	}
	
	/**
	 * Maps state text to a string resource. States 1 to 5 pick orderState1 to orderState5, and any
	 * other number, such as "7", keeps orderState0. An empty state returns -1, and non-numeric
	 * text makes parseInt throw NumberFormatException.
	 */
	public int orderStatetran(String state){
		int resId = R.string.orderState0;
		if(Common.hasValue(state)){
			int stateInt =  Integer.parseInt(state);
			switch (stateInt) {
			case 1:
				resId = R.string.orderState1;
				break;
			case 2:
				resId = R.string.orderState2;
				break;
			case 3:
				resId = R.string.orderState3;
				break;
			case 4:
				resId = R.string.orderState4;
				break;
			case 5:
				resId = R.string.orderState5;
				break;
			default:
				break;
			}
		}else{
			resId = -1;
		}		
		return resId;
	}

}
