/*
 * Binds one day's transactions, each a map from string keys to values, to list rows. getView
 * reuses each row's cached child views. It then sets the clerk number, the look of the revoke and
 * reprint buttons, the channel label with a card or serial number, a colored status, and the
 * amount and time from the map at that position. Clicks on the reprint button, the revoke button
 * or the row body fetch the map at the same position from the model bean's list and hand it to the
 * view delegate. The position therefore indexes both the list passed in and the bean's list.
 */
package com.chinaums.mpos.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.business.bean.DayTransactionBean;
import com.chinaums.mpos.business.delegate.DayTransactionViewDelegate;
import com.chinaums.mpos.business.model.DayTransactionModel;
import com.chinaums.mpos.util.Common;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;

public class DayTransactionsAdapter extends BaseAdapter {
	private LayoutInflater listContainer; // 视图容器
	private Context context;  //上下文对象
	/**
	 * The caller's list is held by reference, not copied, so getCount and getView always read its
	 * current contents.
	 */
	private LinkedList<HashMap<String, Object>> listItems;
	/**
	 * Set on each getView call from the row being bound and only read within that call.
	 */
	private String clerkNoStr;
	private DayTransactionModel mModel;
	private DayTransactionViewDelegate mViewDelegate;
	
	public DayTransactionsAdapter(Context context,   //上下文对象
			LinkedList<HashMap<String, Object>> data,  //数据列表 
			DayTransactionModel model, DayTransactionViewDelegate viewDelegate)  
	{	
		this.context = context;
		listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文
		listItems = data;
		mModel = model;
		mViewDelegate = viewDelegate;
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
		// The row id is the position itself, so ids shift when rows are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		
		// A new row is inflated and its child views are looked up once, then cached in the tag;
		// recycled rows reuse the cached holder instead of searching again.
		if (convertView == null) {
			listItemView = new ListItemView();
			
			// Inflated with no parent, so the row root gets no layout params from the list.
			convertView = listContainer.inflate(R.layout.activity_day_transactions_listview, null);

			listItemView.paymentType = (TextView) convertView.findViewById(R.id.same_item_payment_type);
			listItemView.cardNo = (TextView) convertView.findViewById(R.id.same_item_cardno);
			listItemView.money = (TextView) convertView.findViewById(R.id.same_item_money);
			listItemView.status = (TextView) convertView.findViewById(R.id.same_item_status);
			listItemView.time = (TextView) convertView.findViewById(R.id.same_item_time);
			listItemView.rlLeft = (LinearLayout) convertView.findViewById(R.id.btn_left);
			listItemView.reprint_icon = (ImageView)convertView.findViewById(R.id.reprint_icon);
			listItemView.reprint_prompt = (TextView)convertView.findViewById(R.id.example_row_b_action_0);
			listItemView.rlLineOfLeftRight = (TextView) convertView.findViewById(R.id.line_of_left_right);
			listItemView.rlRight = (LinearLayout)convertView.findViewById(R.id.btn_right);		
			listItemView.rlRightIv = (ImageView)convertView.findViewById(R.id.trans_revocation_ornot_iv);
			listItemView.liner_day_listview = (LinearLayout) convertView.findViewById(R.id.liner_day_listview);
			listItemView.card_name = (TextView) convertView.findViewById(R.id.cardno);
			listItemView.clerkNo = (TextView)convertView.findViewById(R.id.clerk_No);
			listItemView.tv1 = (TextView) convertView.findViewById(R.id.example_row_b_action_2);
			convertView.setTag(listItemView);
			
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// String.valueOf turns a missing key into "null", which matches none of the codes checked
		// below.
		String paymentTypeStr = String.valueOf(listItems.get(position).get("item_payment_type")); //交易渠道
		
		String statusStr = String.valueOf(listItems.get(position).get("item_status")); //交易状态
		
		clerkNoStr = (String) listItems.get(position).get("clerk_No");  //操作人工号
		//控件为空时上报并重新查找
		if(listItemView.clerkNo == null){
			MobclickAgent.reportError(this.context,"当日clerkNo为空");
			listItemView.clerkNo = (TextView)convertView.findViewById(R.id.clerk_No);
			String str = listItemView.clerkNo == null ? "null":"not null";
			MobclickAgent.reportError(this.context,"重赋值clerkNo="+str);
		}
		
		// Visibility 0 and 8 are View.VISIBLE and View.GONE; an empty or missing clerk number
		// hides the field so it takes no space.
		if(clerkNoStr != null && !"".equals(clerkNoStr)){
			listItemView.clerkNo.setVisibility(0);
			listItemView.clerkNo.setText(clerkNoStr);
		}else{
			listItemView.clerkNo.setText("");
			listItemView.clerkNo.setVisibility(8);
		}
		
		if(listItemView.status == null){
			MobclickAgent.reportError(this.context,"当日status为空");
		}
		String item_opertype = String.valueOf(listItems.get(position).get("item_opertype"));
		// Only a successful transaction (status "1") of operation type "62" gets the enabled
		// revoke look and the divider; the label text is the same in both branches.
		if("1".equals(statusStr) && "62".equals(item_opertype)){
				//当日撤销
				listItemView.rlRight.setBackgroundResource(R.drawable.today_trans_canceltrans);
				listItemView.rlRightIv.setImageResource(R.drawable.trans_revocation_btn_icon);
				listItemView.tv1.setText(convertView.getResources().getString(R.string.same_day_revocation1));
				
				listItemView.rlLineOfLeftRight.setVisibility(View.VISIBLE);
				// Alpha 62 out of 255 leaves the divider about a quarter opaque.
				listItemView.rlLineOfLeftRight.getBackground().setAlpha(62);
		}else{
			listItemView.rlRight.setBackgroundResource(R.drawable.today_trans_cannot_revocation);
			listItemView.rlRightIv.setImageResource(R.drawable.trans_cannot_revocati_btn_icon);
			listItemView.tv1.setText(convertView.getResources().getString(R.string.same_day_revocation1));
			listItemView.rlLineOfLeftRight.setVisibility(View.INVISIBLE);
			// The INVISIBLE set just before is overridden, so the divider ends up GONE here.
			listItemView.rlLineOfLeftRight.setVisibility(View.GONE);
			//当日不可撤销
		}
		//判断重打印
		
			
		if("1".equals(statusStr) || "4".equals(statusStr)){ //打印:只有支付成功或已撤销的交易
			//当日打印,可打印
			
			listItemView.rlLeft.setBackgroundResource(R.drawable.today_trans_revoucher);
			listItemView.reprint_icon.setImageResource(R.drawable.trans_revoucher_btn_icon);
			listItemView.reprint_prompt.setText(R.string.same_day_revocation0);
			// This can show the divider again: status "1" with operation type "61" hides it above,
			// then this line makes it visible, so every successful row keeps the divider while a
			// revoked row (status "4") does not.
			if("1".equals(statusStr)){
				listItemView.rlLineOfLeftRight.setVisibility(View.VISIBLE);	
			}
			
			
		}else {
			//当日打印，不可打印
			listItemView.rlLeft.setBackgroundResource(R.drawable.today_trans_cannot_revocation);
			listItemView.reprint_icon.setImageResource(R.drawable.cannot_reprint);
			listItemView.reprint_prompt.setText(R.string.same_day_revocation0);
			
		}
		//打印设置监听
		listItemView.rlLeft.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// Reads the bean's list at click time rather than listItems, using the position
				// captured when the row was bound; the listener is reset on every bind, so a
				// recycled row points at its current position.
				HashMap<String, Object> item = (HashMap<String, Object>) ((DayTransactionBean) mModel.getBean()).getListData().get(position);
				mViewDelegate.reprint(item);
				
			}
		});
		

		//撤销设置监听
		listItemView.rlRight.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View arg0) {
				
				HashMap<String, Object> item = (HashMap<String, Object>) ((DayTransactionBean) mModel.getBean()).getListData().get(position);
				// Besides the item, passes the bean's stored order position, which stays
				// Integer.MAX_VALUE until set.
				mViewDelegate.revocationOrder(item, ((DayTransactionBean) mModel.getBean()).getOrderIdPositon());
			}
		});
		
		
		//跳转到当日交易详情(listItemView.liner_day_listview)设置监听
		listItemView.liner_day_listview.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				HashMap<String, Object> item = (HashMap<String, Object>) ((DayTransactionBean) mModel.getBean()).getListData().get(position);
				mViewDelegate.toItemDetail(item);
				
			}
		});

		// Channel codes follow the inline notes: "0" swipe, "10" tap and "11" insert all show the
		// bank-card label and a formatted card number, while "38" shows the scan label and the raw
		// pay serial number.
		if("0".equals(paymentTypeStr)){
			listItemView.paymentType.setBackgroundResource(R.drawable.gray_bg);
			listItemView.paymentType.setText(R.string.bankcard_aquire);
			//刷卡
			listItemView.card_name.setText(R.string.bankcard);
			listItemView.cardNo.setText(Common.getFormatCardNo(String.valueOf(listItems.get(position).get("item_cardno"))));
		}else if("38".equals(paymentTypeStr)){//扫码
			listItemView.paymentType.setBackgroundResource(R.drawable.gray_bg);
			listItemView.paymentType.setText(R.string.phone_aquire);
			listItemView.card_name.setText(R.string.trans_paycode);
			// Uses toString rather than String.valueOf, so this key must be present for scan
			// payments.
			listItemView.cardNo.setText(listItems.get(position).get("item_paySerialNum").toString());
		}else if("10".equals(paymentTypeStr)){//挥卡
			listItemView.paymentType.setBackgroundResource(R.drawable.gray_bg);
			listItemView.paymentType.setText(R.string.bankcard_aquire);
			//挥卡
			listItemView.card_name.setText(R.string.bankcard);
			listItemView.cardNo.setText(Common.getFormatCardNo(String.valueOf(listItems.get(position).get("item_cardno"))));
		}else if("11".equals(paymentTypeStr)){//插卡
			listItemView.paymentType.setBackgroundResource(R.drawable.gray_bg);
			listItemView.paymentType.setText(R.string.bankcard_aquire);
			//插卡
			listItemView.card_name.setText(R.string.bankcard);
			listItemView.cardNo.setText(Common.getFormatCardNo(String.valueOf(listItems.get(position).get("item_cardno"))));
		}
		
		// Status codes: "5" revoking, "4" revoked, "3" in progress, "2" failed, "1" success, each
		// with its own color; any other code leaves the text and color as they were.
		if("5".equals(statusStr)){//撤销中
			listItemView.status.setTextColor(context.getResources().getColor(R.color.dayTrans_revocation)); 
			listItemView.status.setText(R.string.revoking); 
		}else if("4".equals(statusStr)){//已撤销
			listItemView.status.setTextColor(context.getResources().getColor(R.color.dayTrans_cancelled)); 
			listItemView.status.setText(R.string.revoke); 
		}else if("3".equals(statusStr)){//交易中
			listItemView.status.setTextColor(context.getResources().getColor(R.color.dayTrans_payment)); 
			listItemView.status.setText(R.string.repaymenting); 
		}else if("2".equals(statusStr)){	//失败
			listItemView.status.setTextColor(context.getResources().getColor(R.color.history_fail)); 
			listItemView.status.setText(R.string.fail); 
		}else if("1".equals(statusStr)){	//成功
			listItemView.status.setTextColor(context.getResources().getColor(R.color.history_success)); 
			listItemView.status.setText(R.string.success); 
		}
		// Amount and time are shown as stored, with no formatting here; a missing key displays as
		// "null".
		listItemView.money.setText(String.valueOf(listItems.get(position).get("item_show_money")));
		listItemView.time.setText(String.valueOf(listItems.get(position).get("item_time")));
		
		return convertView;
	}
	
	
	
	/**
	 * Holder cached in each row's tag, with one field per child view, found once when the row is
	 * inflated.
	 */
	public final class ListItemView {//自定义控件集合
		TextView paymentType,money,cardNo;
		TextView card_name;
		TextView status;
		TextView time;
		TextView clerkNo;
		TextView reprint_prompt;
		LinearLayout rlLeft;
		LinearLayout rlRight;
		LinearLayout liner_day_listview;
		ImageView reprint_icon;
		ImageView rlRightIv;
		TextView rlLineOfLeftRight;
		TextView tv1;
	}
}
