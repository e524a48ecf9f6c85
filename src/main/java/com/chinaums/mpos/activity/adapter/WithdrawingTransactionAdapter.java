/*
 * Binds CommonTransactionInfo records to swipeable transaction rows for
 * WithdrawingTransactionsActivity. getView stores the current record in the shared info field,
 * then fills clerk, status, product description, account prompt and number, amount and time.
 * setStatus and setTranType style the row from the numeric order state and operation type.
 * setTranType reads info, so it must run after info is set. Tapping the front layer opens the
 * record's detail in the activity; tapping the reprint layer asks it to reprint and then closes
 * opened swipe rows.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.acquire.WithdrawingTransactionsActivity;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.view.AbPullListView;
import com.chinaums.mpos.view.SwipeListView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

public class WithdrawingTransactionAdapter extends BaseAdapter {

	private Context context;
	private List<CommonTransactionInfo> list;
	private DecimalFormat formater;
	private CommonTransactionInfo info;

	private SwipeListView listView;

	public WithdrawingTransactionAdapter(Context context,
			List<CommonTransactionInfo> list, AbPullListView listView) {
		this.context = context;
		this.list = list;
		// Always shows two decimals, because amounts are divided by 100 before formatting.
		formater = new DecimalFormat("0.00");
		// The list view passed in must be a SwipeListView, or this cast throws ClassCastException.
		// The context must likewise be a WithdrawingTransactionsActivity.
		this.listView = (SwipeListView) listView;
		weak = new WeakReference<WithdrawingTransactionsActivity>(
				(WithdrawingTransactionsActivity) context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {

		HoldView view;

		if (contentView == null) {
			view = new HoldView();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.activity_qmf_transactions_listview, null);

			view.amount = (TextView) contentView
					.findViewById(R.id.money_num_transaction_convenience);
			view.tradeTime = (TextView) contentView
					.findViewById(R.id.trade_time_num_transaction_convenience);
			view.number = (TextView) contentView
					.findViewById(R.id.mobile_num_transaction_convenience);
			view.promptOfNum = (TextView) contentView
					.findViewById(R.id.mible_prompt_transaction_convenience);
			view.businessDiscrible = (TextView) contentView
					.findViewById(R.id.trade_way_transaction_convenience);
			view.status = (TextView) contentView
					.findViewById(R.id.trade_discrible_transaction_convenience);
			view.clerkNo = (TextView) contentView.findViewById(R.id.clerk_No);

			view.linerListview = (LinearLayout) contentView
					.findViewById(R.id.front_layout);

			view.reprintIcon = (ImageView) contentView
					.findViewById(R.id.reprint_icon);

			view.reprintLayout = (LinearLayout) contentView
					.findViewById(R.id.reprint_layout);

			contentView.setTag(view);

		} else {
			view = (HoldView) contentView.getTag();
		}

		// info is a field that setTranType reads, so it holds the record of the row currently
		// being bound.
		info = list.get(position);

		if (Common.hasValue(info.employee)) {
			view.clerkNo.setText(info.employee);
			view.clerkNo.setVisibility(View.VISIBLE);
		} else {
			view.clerkNo.setText("");
			view.clerkNo.setVisibility(View.GONE);
		}

		// An empty or null state clears the recycled row's status. A non-numeric state throws
		// NumberFormatException.
		if (!"".equals(info.orderState) && info.orderState != null) {
			setStatus(Integer.parseInt(info.orderState), view);
		} else {
			setStatus(-1, view);
			view.status.setText("");
		}

		// The product description is set before the operation type, so type 70 in setTranType can
		// overwrite it.
		if (Common.hasValue(info.productName)) {
			view.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			view.businessDiscrible.setText(info.productName);
		} else {
			view.businessDiscrible.setBackgroundResource(R.drawable.transparent);
			view.businessDiscrible.setText("");
		}

		// A non-numeric operType makes parseInt throw NumberFormatException. An empty or null
		// operType clears the account prompt and number instead.
		if (!"".equals(info.operType) && info.operType != null) {
			setTranType(Integer.parseInt(info.operType), view);
		} else {
			view.promptOfNum.setText("");
			view.number.setText("");
		}

		// The stored amount text is in hundredths, so "12345" shows as 123.45 and "5" as 0.05.
		// Non-numeric text makes parseDouble throw NumberFormatException.
		if (!"".equals(info.amount) && info.amount != null) {
			view.amount.setText(formater.format(Double
					.parseDouble(info.amount) / 100));
		} else {
			view.amount.setText("");
		}

		view.tradeTime.setText(info.payTime);
		
		// An empty or null pay time falls back to the order time.
		if (TextUtils.isEmpty(info.payTime)) {
			view.tradeTime.setText(info.orderTime);
		}

		// Both listeners are replaced on every bind so that a recycled row acts on the position it
		// now shows.
		view.linerListview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WithdrawingTransactionsActivity cont = weak.get();
				cont.toItemDetail(position);
			}
		});

		view.reprintLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WithdrawingTransactionsActivity cont = weak.get();
				cont.reprint(position);
				listView.closeOpenedItems();
			}
		});

		return contentView;
	}

	class HoldView {
		TextView amount;
		TextView tradeTime;
		TextView number;
		TextView promptOfNum;
		TextView businessDiscrible;
		TextView status;
		TextView clerkNo;

		LinearLayout linerListview;

		LinearLayout reprintLayout;
		ImageView reprintIcon;

	}

	/**
	 * Keeps the first three and last four characters around a fixed ****, e.g. "abcdefghijk" gives
	 * "abc****hijk". Null or empty input gives an empty string, and input of fewer than four
	 * characters makes substring throw.
	 */
	private String getAsteriskPhoneNo(String billNo) {

		String phoneNum = "";

		if (!"".equals(billNo) && billNo != null) {

			phoneNum = billNo.substring(0, 3)
					+ "****"
					+ billNo.substring(billNo.length() - 4,
							billNo.length());
		}
		return phoneNum;
	}

	/**
	 * Each call first resets the reprint layer to its cannot-reprint look, so a recycled row never
	 * keeps a reprint button it should not have. Only status 1 switches it to the reprint look,
	 * with success text. Status 2 shows failure in the fail color, and 0 and 3 to 5 show unknown.
	 * Any other value, such as -1, leaves the text and color as they were.
	 */
	private void setStatus(int status, HoldView view) {

		view.reprintLayout.setBackgroundResource(
				R.drawable.today_trans_cannot_revocation);
		view.reprintIcon.setImageResource(R.drawable.cannot_reprint);

		switch (status) {
		case 0:
			view.status.setTextColor(context.getResources().getColor(
					R.color.success_transaction));
			view.status.setText(R.string.unknown);
			break;
		case 1:
			view.status.setTextColor(context.getResources().getColor(
					R.color.success_transaction));
			view.status.setText(R.string.zzqk_success);
			view.reprintLayout
					.setBackgroundResource(R.drawable.today_trans_revoucher);
			view.reprintIcon
					.setImageResource(R.drawable.trans_revoucher_btn_icon);

			break;
		case 2:
			view.status.setTextColor(context.getResources().getColor(
					R.color.fail_transaction));
			view.status.setText(R.string.zzqk_fail);
			break;
		case 3:
			view.status.setTextColor(context.getResources().getColor(
					R.color.success_transaction));
			view.status.setText(R.string.unknown);
			break;
		case 4:
			view.status.setTextColor(context.getResources().getColor(
					R.color.success_transaction));
			view.status.setText(R.string.unknown);
			break;
		case 5:
			view.status.setTextColor(context.getResources().getColor(
					R.color.success_transaction));
			view.status.setText(R.string.unknown);
			break;
		default:
			break;
		}
	}

	/**
	 * 账号类别
	 */
	private int getPayType(int type, HoldView v) {

		int resId;
		switch (type) {
		case 0:
		case 10:
			resId = R.string.bankCradNo;
			break;
		case 30:
			resId = R.string.phoneNo;
			break;

		default:
			resId = R.string.creditCradNo;
			break;
		}
		return resId;
	}

	/**
	 * Starts with the generic card-number prompt and the formatted card number as a default. Type
	 * 63 and the long list of types that only break keep that default. Type 1 uses the credit-card
	 * prompt, 3 the phone prompt with a masked bill number, and 12 the transfer-in card prompt.
	 * Type 70 instead puts a fixed tip, on a gray background, into the description.
	 */
	private void setTranType(int operType, HoldView view) {
		
		view.promptOfNum.setText(R.string.ecash_transaction_list_cardno);
		view.number.setText(Common.getFormatCardNo(info.bankCardNo));

		switch (operType) {
		case 1:
			view.promptOfNum.setText(R.string.creditCradNo);
			view.number.setText(Common.getFormatCardNo(info.bankCardNo));
			break;
		case 2:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
		case 20:
		case 21:
		case 22:
		case 23:
		case 30:
		case 31:
		case 32:
		case 60:
		case 61:
		case 62:
		case 66:
		case 97:
		case 98:
		case 99:
			break;
			
		case 3:
			view.promptOfNum.setText(R.string.phoneNo);
			view.number.setText(getAsteriskPhoneNo(info.billNo));
			break;

		case 5:
			view.promptOfNum.setText(R.string.ecash_transaction_list_cardno);
			view.number.setText(Common.getFormatCardNo(info.bankCardNo));
			break;

		case 12:
			view.promptOfNum.setText(R.string.transaction_payment_zhuanru_card);
			view.number.setText(Common.getFormatCardNo(info.bankCardNo));
			break;

		case 63:
			view.number.setText(Common.getFormatCardNo(info.bankCardNo));
			break;

		case 70:
			view.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			view.businessDiscrible.setText(R.string.manage_electronic_tips);
			break;

		default:
			view.promptOfNum.setText(R.string.ecash_transaction_list_cardno);
			view.number.setText(Common.getFormatCardNo(info.bankCardNo));
			break;
		}
	}

	/**
	 * Set in the constructor; click handlers look the activity up through it at tap time.
	 */
	private WeakReference<WithdrawingTransactionsActivity> weak;

}
