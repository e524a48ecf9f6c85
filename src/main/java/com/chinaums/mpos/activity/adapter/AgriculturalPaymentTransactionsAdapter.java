/*
 * Binds a list of transaction records to rows of a swipeable list, using one reusable row layout
 * per record with cached child views. For each row, getView stores the current record in the
 * shared info field and sets the cashier number, the status through setStatus and the transaction
 * type through setTranType, then fills in the amount and time. setTranType reads card and bill
 * numbers from info, so info must be set before it is called. Row taps and reprint taps go back by
 * position to the owning activity, which is held through a weak reference, and a reprint tap also
 * closes any swiped-open rows.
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
import com.chinaums.mpos.activity.acquire.AgriculturalPaymentTransactionsActivity;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.view.AbPullListView;
import com.chinaums.mpos.view.SwipeListView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

public class AgriculturalPaymentTransactionsAdapter extends BaseAdapter{
	
	private Context context;
	private List<CommonTransactionInfo> list;
	/**
	 * Two-decimal pattern used to print amounts.
	 */
	private DecimalFormat formater ;
	private SwipeListView listView;
	/**
	 * Record currently being bound; getView sets it for each row and setTranType reads its card
	 * and bill numbers.
	 */
	private CommonTransactionInfo info;
	/**
	 * Weak link to the activity so row listeners do not keep it alive; each click fetches it
	 * again.
	 */
	private WeakReference<AgriculturalPaymentTransactionsActivity> weak;
    
	/**
	 * The context must be an AgriculturalPaymentTransactionsActivity and the list view a
	 * SwipeListView, since both are cast here and any other type throws ClassCastException.
	 */
	public AgriculturalPaymentTransactionsAdapter(Context context,
			List<CommonTransactionInfo> list, AbPullListView listView) {
		super();
		this.context = context;
		this.list = list;
		this.formater = new DecimalFormat("0.00");
		this.listView = (SwipeListView) listView;
		weak=new WeakReference<AgriculturalPaymentTransactionsActivity>((AgriculturalPaymentTransactionsActivity) context);
	}

	@Override
	public int getCount() {
		return list.size();//如果返回的0,将不会被调用getview方法的
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every visible field is overwritten below, because a recycled convertView still shows the
	 * values of the record it held before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView v;
		// First use of this row: inflate the layout once, look up each child view and keep them in
		// a holder set as the view's tag, so later binds skip findViewById.
		if (convertView == null) {
			v = new HoldView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_qmf_transactions_listview, null);

			v.reprintIcon = (ImageView) convertView
					.findViewById(R.id.reprint_icon);
			v.reprintLayout = (LinearLayout) convertView
					.findViewById(R.id.reprint_layout);

			v.amount = (TextView) convertView
					.findViewById(R.id.money_num_transaction_convenience);// 金额

			v.tradeTime = (TextView) convertView
					.findViewById(R.id.trade_time_num_transaction_convenience);// 交易时间
			v.number = (TextView) convertView
					.findViewById(R.id.mobile_num_transaction_convenience);// utility
																			// card
																			// phone
																			// billNo
			v.promptOfNum = (TextView) convertView
					.findViewById(R.id.mible_prompt_transaction_convenience);// mobile
																				// prompt
			v.businessDiscrible = (TextView) convertView
					.findViewById(R.id.trade_way_transaction_convenience);// order
																			// type
			v.status = (TextView) convertView
					.findViewById(R.id.trade_discrible_transaction_convenience);
			v.clerkNo = (TextView) convertView.findViewById(R.id.clerk_No);
			v.linerListview = (LinearLayout) convertView.findViewById(R.id.front_layout); 
			convertView.setTag(v);
		} else {
			v = (HoldView) convertView.getTag();
		}
		
		// The type label is hidden in every row, though setTranType still fills in its text and
		// background.
		v.businessDiscrible.setVisibility(View.GONE);
		
		info = list.get(position);

		// The cashier number is shown only when the record has one; otherwise it is cleared and
		// collapsed so a reused row does not keep an old value.
		if (Common.hasValue(info.employee)) {
			// 收银员编号: info.employee
			v.clerkNo.setText(info.employee);
			v.clerkNo.setVisibility(View.VISIBLE);
		} else {
			v.clerkNo.setText("");
			v.clerkNo.setVisibility(View.GONE);
		}

		// 设置交易状态：
		if (!"".equals(info.orderState) && info.orderState != null) {
			setStatus(Integer.parseInt(info.orderState), v);
		} else {
			setStatus(-1, v);
			v.status.setText("");
		}

		// 设置交易类型：
		v.number.setText("");
		v.promptOfNum.setText("");
		if (!"".equals(info.operType) && info.operType != null) {
			setTranType(Integer.parseInt(info.operType), v);
		}
		// 设置交易金额：
		if (!"".equals(info.amount) && info.amount != null) {
			v.amount.setText(formater.format(Double
					.parseDouble(info.amount) / 100));
		} else {
			v.amount.setText("");
		}
		// 设置交易时间：
		v.tradeTime.setText(info.payTime);
		
		// Listeners are set on every bind so that each one captures the position of the record now
		// shown.
		v.linerListview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AgriculturalPaymentTransactionsActivity cont = weak.get();
				cont.toItemDetail(position);
			}
		}); 
		// Reprint passes the position to the activity and then closes any row that is swiped open.
		v.reprintLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AgriculturalPaymentTransactionsActivity cont = weak.get();
				cont.reprint(position);
				listView.closeOpenedItems();
			}
		});
		
		return convertView;
	}

	/**
	 * Masks a number as its first three characters, four asterisks and its last four, e.g.
	 * "12345678901" gives "123****8901"; null or empty input gives an empty string.
	 */
	private String getAsteriskPhoneNo(String phoneNo) {
		String card_no = "";
		if (!"".equals(phoneNo) && phoneNo != null) {
			card_no = phoneNo.substring(0, 3)
					+ "****"
					+ phoneNo.substring(phoneNo.length() - 4);
		}
		return card_no;
	}


	/**
	 * The reprint area is first set to its disabled drawables so a recycled row does not keep an
	 * enabled button, and only status 1 switches them back. Codes 1 to 5 set the status text and
	 * its colour; any other code leaves both as they were.
	 */
	public void setStatus(int status, HoldView v) {
		v.reprintLayout.setBackgroundResource(R.drawable.today_trans_cannot_revocation);
		v.reprintIcon.setImageResource(R.drawable.cannot_reprint);
		switch (status) {
		case 1:
			v.status.setTextColor(context.getResources().getColor(
					R.color.success_transaction));
			v.status.setText(R.string.success);
			v.reprintLayout.setBackgroundResource(R.drawable.today_trans_revoucher);
			v.reprintIcon.setImageResource(R.drawable.trans_revoucher_btn_icon);
			break;
		case 2:
			v.status.setTextColor(context.getResources().getColor(R.color.fail_transaction));
			v.status.setText(R.string.fail);
			break;
		case 3:
			v.status.setTextColor(context.getResources().getColor(
					R.color.paying_transaction));
			v.status.setText(R.string.repaymenting);
			break;
		case 4:
			v.status.setTextColor(context.getResources().getColor(
					R.color.revoke_transaction));

			v.status.setText(R.string.revoke);

			break;
		case 5:
			v.status.setTextColor(context.getResources().getColor(R.color.revoking_transaction));
			v.status.setText(R.string.revoking);
			
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a pay type to a label string resource: 30 gives the phone-number label and any other
	 * value gives the bank-card label; the holder argument is not read.
	 */
	public int getPayType(int type, HoldView v) {
		int i = R.string.agricultural_bankCardNo;
		switch (type) {
		case 30:
			i = R.string.phoneNo;
			break;

		default:
			break;
		}
		return i;
	}

	/**
	 * Picks the type label, starting from the "other" string, and for some codes also fills the
	 * number prompt and number from the shared info record. Codes 5 and 67 and unknown codes keep
	 * the default label.
	 */
	public void setTranType(int operType, HoldView v) {
		int type = R.string.other_adapter;

		switch (operType) {
		case 1:
			v.promptOfNum.setText(R.string.creditCradNo);
			// 设置交易卡号：
			v.number.setText(Common.getFormatCardNo(info.bankCardNo));
			type = R.string.creditcard_pay;
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			break;
		case 2:
			type = R.string.utility_adapter;
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			break;
		case 3:
			v.promptOfNum.setText(R.string.phoneNo);
			v.number.setText(getAsteriskPhoneNo(info.billNo));
			type = R.string.phone_charge;
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			break;
		case 4:
			type = R.string.PSN_adapter;
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			break;
		case 5:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			break;
		case 6:
			type = R.string.airTicket_adapter;
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			break;
		case 7:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.lottery_adapter;
			break;
		case 8:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.targetMarket;
			break;
		case 9:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.charitable_adapter;
			break;
		case 10:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.cinemaTicket_adapter;
			break;
		case 11:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.KK_adapter;
			break;
		case 12:
			v.promptOfNum.setText(R.string.transaction_payment_zhuanru_card);
			// 设置交易卡号：
			v.number.setText(Common.getFormatCardNo(info.bankCardNo));
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.Transfer;
			break;
		case 13:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.utility_adapter;
			break;
		case 20:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.trainTicket_adapter;				
			break;
		case 21:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.accountProduce_adapter;
			break;
		case 22:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.balance_adapter;
			break;
		case 23:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.insure_adapter;
			break;
		case 30:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.transferAccount_adapter;
			break;
		case 31:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.accountRecharge_adapter;
			break;
		case 32:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.withdrawDeposit_adapter;
			break;
		// Cases 60 and 61 have no break, so they run on into 62 and end with the m_pos label.
		case 60:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
		case 61:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
		case 62:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.m_pos;
			break;
		case 63:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			// Sets the card number but no prompt, so the prompt stays empty as cleared in getView.
			v.number.setText(Common.getFormatCardNo(info.bankCardNo));
			type = R.string.NegotiationPayment;
			break;
		case 66:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.QuanMinFu_adapter;
			break;

		case 67:
			// Shows the card number with the bank-card prompt but sets no background and keeps the
			// default label.
			v.number.setText(Common.getFormatCardNo(info.bankCardNo));
			v.promptOfNum.setText(R.string.agricultural_bankCardNo);
			break;
		case 70:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.circle_deposit;
			break;
		case 97:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.p2p_adapter;
			break;
		case 98:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.schedule_adapter;
			break;
		case 99:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.groupBuy_adapter;
			break;
		default:
			break;
		}
		v.businessDiscrible.setText(type);
	}

	/**
	 * Child views of one inflated row, found once and kept as the row's tag.
	 */
	class HoldView {
		TextView promptOfNum;
		ImageView reprintIcon;
		TextView amount;
		TextView tradeTime;
		TextView number;
		TextView businessDiscrible;
		TextView status;
		// 收银员编号:
		TextView clerkNo;
		LinearLayout reprintLayout;
		LinearLayout linerListview;
	}
}
