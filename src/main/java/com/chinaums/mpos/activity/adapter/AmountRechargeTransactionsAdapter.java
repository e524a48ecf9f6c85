/*
 * Binds a list of transaction records to rows of a swipeable list and sends row taps to the
 * hosting activity. getView either inflates a row or reuses one, keeping its child views in a
 * HoldView tag. It then fills in the employee, status, business type, amount and time from the
 * record at that position. setStatus picks the status text and colour and whether the reprint
 * button looks active, and setTranType picks the business label, number prompt and number from the
 * operation code. setTranType reads the shared info field, so getView must assign info before
 * calling it. Taps on the row body and on the reprint button are passed by position to the
 * activity through a weak reference.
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
import com.chinaums.mpos.activity.acquire.AmountRechargeTransactionsActivity;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.view.AbPullListView;
import com.chinaums.mpos.view.SwipeListView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

public class AmountRechargeTransactionsAdapter extends BaseAdapter {
	private Context context;
	private List<CommonTransactionInfo> list;
	/**
	 * Holds the record of the row being bound; getView sets it and setTranType reads its card and
	 * bill numbers, so it only has a meaning during a getView call.
	 */
	private CommonTransactionInfo info;
	private DecimalFormat formater;
	private SwipeListView listView;
	/**
	 * Lets the click listeners look up the activity when a tap happens instead of storing a strong
	 * reference to it.
	 */
	private WeakReference<AmountRechargeTransactionsActivity> weak;


	/**
	 * The context is cast to the transactions activity and the list view to SwipeListView, so any
	 * other type makes the constructor throw ClassCastException.
	 */
	public AmountRechargeTransactionsAdapter(Context context, List<CommonTransactionInfo> list,AbPullListView listview) {
		this.context = context;
		this.list = list;
		// The pattern always gives two decimals, e.g. 1234.5 is shown as 1234.50 and 3 as 3.00.
		formater = new DecimalFormat("0.00");
		this.listView = (SwipeListView) listview;
		weak=new WeakReference<>((AmountRechargeTransactionsActivity)context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself, not the record in the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call, but for a recycled row it is replaced by the
		// holder stored in the view's tag.
		HoldView v = new HoldView();
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_qmf_transactions_listview, null);
			v.reprintIcon = (ImageView) convertView.findViewById(R.id.reprint_icon);
			v.reprintLayout = (LinearLayout) convertView.findViewById(R.id.reprint_layout);
			v.amount = (TextView) convertView.findViewById(R.id.money_num_transaction_convenience);//金额
			v.tradeTime = (TextView) convertView.findViewById(R.id.trade_time_num_transaction_convenience);//交易时间
			v.number = (TextView) convertView.findViewById(R.id.mobile_num_transaction_convenience);//卡号或手机号
			v.promptOfNum = (TextView) convertView.findViewById(R.id.mible_prompt_transaction_convenience);//提示“手机号”或“卡号”，右侧显示卡号或手机号
			v.businessDiscrible = (TextView) convertView.findViewById(R.id.trade_way_transaction_convenience);//当前行显示业务名
			v.status = (TextView) convertView.findViewById(R.id.trade_discrible_transaction_convenience);//状态
			v.clerkNo = (TextView) convertView.findViewById(R.id.clerk_No);//店员号
			v.linerListview = (LinearLayout) convertView.findViewById(R.id.front_layout);

			convertView.setTag(v);
		}else {
			v = (HoldView) convertView.getTag();
		}
		// Hidden for every row, so the business label that setTranType writes is never visible
		// here.
		v.businessDiscrible.setVisibility(View.GONE);
		info = list.get(position);
		// Text and visibility are both reset in each branch because a recycled row still shows the
		// previous record's employee.
		if (Common.hasValue(info.employee)) {
			v.clerkNo.setText(info.employee);
			v.clerkNo.setVisibility(View.VISIBLE);
		}else {
			v.clerkNo.setText("");
			v.clerkNo.setVisibility(View.GONE);
		}
		// A non-numeric orderState throws NumberFormatException; when it is null or empty the
		// status text is cleared and the row shows the not-reprintable look.
		if(!"".equals(info.orderState)&&info.orderState!=null){
			setStatus(Integer.parseInt(info.orderState), v);
		}else {
			setStatus(-1, v);
			v.status.setText("");
		}
		// When operType is null or empty, setTranType does not run, so the prompt, number and
		// label keep whatever the reused row last showed.
		if(!"".equals(info.operType)&&info.operType!=null){
			setTranType(Integer.parseInt(info.operType), v);
		}
		if(!"".equals(info.amount)&&info.amount!=null){
			// The amount is a string in cents: "12345" parses to 12345.0, is divided by 100 to
			// give 123.45, and is shown as 123.45. A non-numeric value throws
			// NumberFormatException.
			v.amount.setText(formater.format(Double.parseDouble(info.amount)/100));
		}else {
			v.amount.setText("");
		}

		v.tradeTime.setText(info.payTime);
		// A new listener is set on each bind, so a reused row reports its current position and not
		// the one it was first built for.
		v.linerListview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			AmountRechargeTransactionsActivity cont=weak.get();
				cont.toItemDetail(position);
			}
		});
		v.reprintLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AmountRechargeTransactionsActivity cont=weak.get();
				cont.reprint(position);
				// After the activity is asked to reprint, any row that was swiped open is closed
				// again.
				listView.closeOpenedItems();
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the child views of one row layout and is stored as the row view's tag.
	 */
	class HoldView{
		TextView amount;//金额
		TextView tradeTime;//交易时间
		TextView number;//卡号或手机号
		TextView promptOfNum;//提示“手机号”或“卡号”，右侧显示卡号或手机号
		TextView status;//交易结果
		TextView businessDiscrible;//当前行显示业务名
		TextView clerkNo;
		LinearLayout reprintLayout;
		ImageView reprintIcon;
		LinearLayout linerListview;
	}
	
	/**
	 * 脱敏电话
	 */
	private String getAsteriskPhoneNo(String phoneNo){
		String card_no = "";
		if(!"".equals(phoneNo)&&phoneNo!=null){
			// Keeps the first three and last four characters with four asterisks between them,
			// e.g. 12345678901 becomes 123****8901. Null or empty input gives an empty string, and
			// input shorter than three characters throws StringIndexOutOfBoundsException.
			card_no = phoneNo.substring(0, 3)+"****"+ phoneNo.substring(phoneNo.length()-4);
		}
		return card_no;
	}
	/**
	 * 交易结果
	 * @param status
	 */
	public void setStatus(int status,HoldView v){
		
		// The not-reprintable look is set first as the default. Only status 1 replaces it with the
		// reprint look, so codes 2 to 5, the -1 passed by getView and any other value keep it.
		// Unknown codes also leave the status text and colour unchanged.
		v.reprintLayout.setBackgroundResource(R.drawable.today_trans_cannot_revocation);
		v.reprintIcon.setImageResource(R.drawable.cannot_reprint);
		switch (status) {
		case 1:
			v.status.setTextColor(context.getResources().getColor(R.color.success_transaction));
			v.status.setText(R.string.success);
			v.reprintLayout.setBackgroundResource(R.drawable.today_trans_revoucher);
			v.reprintIcon.setImageResource(R.drawable.trans_revoucher_btn_icon);
			break;
		case 2:
			v.status.setTextColor(context.getResources().getColor(R.color.fail_transaction));
			v.status.setText(R.string.fail);
			break;
		case 3:
			v.status.setTextColor(context.getResources().getColor(R.color.paying_transaction));
			v.status.setText(R.string.repaymenting);
			break;
		case 4:
			v.status.setTextColor(context.getResources().getColor(R.color.revoke_transaction));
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
	 * 卡号或手机号的提示文字
	 * @param type
	 */
	public int getPayType(int type,HoldView v){
		// Codes 10 and 65 map to the bank card prompt and 30 to the phone prompt; any other code
		// falls to the credit card prompt.
		int res=0;
		switch (type) {
		case 10:
			res = R.string.bankCradNo;
			break;
		case 65:
			res = R.string.bankCradNo;
			break;
		case 30://phone
			res = R.string.phoneNo;
			break;

		default:
			res = R.string.creditCradNo;
			break;
		}
		return res;
	}
	public void setTranType(int operType,HoldView v){
		// Codes with no case, and cases 5, 65 and 66, which set no label, keep this default
		// "other" label.
		int type = R.string.other_adapter;
		// Only codes 1, 3 and 12 set the number prompt, and only 1, 3, 12, 63 and 65 set the
		// number; for other codes both are left empty.
		v.promptOfNum.setText("");
		v.number.setText("");
		switch (operType) {
		case 1://信用卡还款
			v.promptOfNum.setText(R.string.creditCradNo);
			v.number.setText(Common.getFormatCardNo(info.bankCardNo));
			type = R.string.creditcard_pay;
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			break;
		case 2://水电煤
			type = R.string.utility_adapter;
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			break;
		case 3://手机充值
			v.promptOfNum.setText(R.string.phoneNo);
			v.number.setText(getAsteriskPhoneNo(info.billNo));
			type = R.string.phone_charge;
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			break;
		case 4://P人商家
			type = R.string.PSN_adapter;
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			break;
		case 5://当面付
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			break;
		case 6://机票
			type = R.string.airTicket_adapter;
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			break;
		case 7://彩票
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.lottery_adapter;
			break;
		case 8://大市场
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.targetMarket;
			break;
		case 9://慈善
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.charitable_adapter;
			break;
		case 10://影票
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.cinemaTicket_adapter;
			break;
		case 11://KK联盟
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.KK_adapter;
			break;
		case 12://转账
			v.promptOfNum.setText(R.string.transaction_payment_zhuanru_card);
			v.number.setText(Common.getFormatCardNo(info.bankCardNo));
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.Transfer;
			break;
		case 66://mini刷
			 v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			break;
		case 13:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.utility_adapter;
			break;
		case 20://火车票
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.trainTicket_adapter;
			break;
		case 21://账户缴费
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.accountProduce_adapter;
			break;
		case 22://余额查询
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.balance_adapter;
			break;
		case 23://保险
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.insure_adapter;
			break;
			
		case 30://转账
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.transferAccount_adapter;
			break;
		case 31://账户充值
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			type = R.string.accountRecharge_adapter;
			break;
		case 32://账户提现
			 v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			 type = R.string.withdrawDeposit_adapter;
			break;
		case 63://协商还款
			 v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			 v.number.setText(Common.getFormatCardNo(info.bankCardNo));
			   type = R.string.NegotiationPayment;
			break;
		// Cases 60 and 61 have no break and fall through to 62, so all three get the same
		// background and label.
		case 60:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
		case 61:
			v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
		case 62:
			 v.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
			 type = R.string.m_pos;
			break;
		case 70://圈存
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
		case 65://扣费
			v.number.setText(Common.getFormatCardNo(info.bankCardNo));
			break;
		default:
			break;
		}
		// The int overload of setText treats type as a string resource id.
		v.businessDiscrible.setText(type);
	}
	
}
