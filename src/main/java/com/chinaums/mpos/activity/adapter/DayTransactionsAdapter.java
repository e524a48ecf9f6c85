/*
 * Binds each of the day's transactions, one map of fields per row, to a swipeable list row showing
 * payment type, card or serial number, amount, time, coloured status and an optional clerk number.
 * Each bind also sets the left (reprint) and right (revocation) swipe buttons to their enabled or
 * disabled drawables from the row's status, operation type and payment type. Clicks go back to
 * DayTransactionActivity through a weak reference, passing the row position. The two swipe buttons
 * then close any opened row of the SwipeListView. The row list is stored as passed, not copied, so
 * the caller's later changes show up once the adapter is notified.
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
import com.chinaums.mpos.activity.acquire.DayTransactionActivity;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.view.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

public class DayTransactionsAdapter extends BaseAdapter {
	
	/**
	 * Weak so that a row listener held by a list view does not keep the activity reachable; each
	 * click fetches it again with get().
	 */
	private WeakReference<DayTransactionActivity> weak;
    private LinkedList<HashMap<String, Object>> listItems;
    private LayoutInflater listContainer;  
    private Context context;
    private SwipeListView mSwipeListView;
    
    /**
     * Overwritten on every getView call with the row being bound; it holds no state between rows.
     */
    private String clerkNoStr;

	
    public DayTransactionsAdapter(Context context,LinkedList<HashMap<String, Object>> listItems, SwipeListView mSwipeListView) {
    	this.context=context;
    	// The context must be a DayTransactionActivity: any other context makes this cast throw
    	// ClassCastException while the adapter is built.
    	weak = new WeakReference<DayTransactionActivity>((DayTransactionActivity)context);
        listContainer= LayoutInflater.from(context); 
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Holder pattern: the row layout is inflated and its views looked up once, then kept in
		// the view's tag so recycled rows skip findViewById.
		ListItemView listItemView = null;
        if (convertView == null) {
        	listItemView = new ListItemView();
             //获取list_item布局文件的视图
            convertView = listContainer.inflate(R.layout.activity_day_transactions_listview, null);
            //获取控件对象
            listItemView.paymentType = (TextView)convertView.findViewById(R.id.same_item_payment_type);
            listItemView.cardNo = (TextView)convertView.findViewById(R.id.same_item_cardno);
            listItemView.money = (TextView)convertView.findViewById(R.id.same_item_money);
            listItemView.status = (TextView)convertView.findViewById(R.id.same_item_status);
            listItemView.time = (TextView)convertView.findViewById(R.id.same_item_time);
            listItemView.rlLeft= (LinearLayout)convertView.findViewById(R.id.btn_left);
            listItemView.reprint_icon = (ImageView)convertView.findViewById(R.id.reprint_icon);
            listItemView.reprint_prompt = (TextView)convertView.findViewById(R.id.example_row_b_action_0);
            listItemView.rlLineOfLeftRight = (TextView)convertView.findViewById(R.id.line_of_left_right);
            listItemView.rlRight= (LinearLayout)convertView.findViewById(R.id.btn_right);
            listItemView.rlRightIv= (ImageView)convertView.findViewById(R.id.trans_revocation_ornot_iv);
            listItemView.liner_day_listview= (LinearLayout)convertView.findViewById(R.id.liner_day_listview);
            listItemView.card_name = (TextView)convertView.findViewById(R.id.cardno);
            listItemView.clerkNo = (TextView)convertView.findViewById(R.id.clerk_No);
            listItemView.tv1 = (TextView)convertView.findViewById(R.id.example_row_b_action_2);
            convertView.setTag(listItemView);
        }else{
        	listItemView = (ListItemView)convertView.getTag();
        }
		// String.valueOf turns a missing key into the text "null", which matches none of the codes
		// compared below.
		String payType = String.valueOf(listItems.get(position).get("item_payment_type"));
		String statusStr = String.valueOf(listItems.get(position).get("item_status"));
		clerkNoStr = (String)listItems.get(position).get("clerk_No");
		
		// If the cached holder has no clerk view, the loss is reported through MobclickAgent, the
		// view is looked up again on the row, and whether that lookup succeeded is reported as
		// well.
		if (listItemView.clerkNo == null) {
			MobclickAgent.reportError(context, "当日clerkNo为空");
			listItemView.clerkNo = (TextView)convertView.findViewById(R.id.clerk_No);
			MobclickAgent.reportError(context, "重赋值clerkNo="+(listItemView.clerkNo==null?"null":"not null"));
		}
		
		
		// Both branches set text and visibility, because a recycled row may still carry the
		// previous row's clerk number.
		if (clerkNoStr != null && !"".equals(clerkNoStr)) {
			listItemView.clerkNo.setVisibility(View.VISIBLE);
			listItemView.clerkNo.setText(clerkNoStr);
		}else {
			listItemView.clerkNo.setText("");
			listItemView.clerkNo.setVisibility(View.GONE);
		}
		
		if (listItemView.status == null) {
			MobclickAgent.reportError(context, "当日status为空");
		}
		
		// The right button is enabled only for status "1" with operation type "62". Every other
		// case gets the disabled drawables.
		if ("1".equals(statusStr)) {  //成功订单显示撤销标识
			String item_opertype = String.valueOf(listItems.get(position).get("item_opertype"));
			if("62".equals(item_opertype)){   //正常订单显示可撤销
				listItemView.rlRight.setBackgroundResource(R.drawable.today_trans_canceltrans);  //背景修改为可以显示
				listItemView.rlRightIv.setImageResource(R.drawable.trans_revocation_btn_icon);  //撤销图标显示
				listItemView.tv1.setText(convertView.getResources().getString(R.string.same_day_revocation1));
				listItemView.rlLineOfLeftRight.setVisibility(View.VISIBLE);
				// Drawable alpha runs from 0 to 255, so 62 draws the divider line at about a
				// quarter opacity.
				listItemView.rlLineOfLeftRight.getBackground().setAlpha(62);
			}else{
				listItemView.rlRight.setBackgroundResource(R.drawable.today_trans_cannot_revocation);
				listItemView.rlRightIv.setImageResource(R.drawable.trans_cannot_revocati_btn_icon);
				listItemView.tv1.setText(convertView.getResources().getString(R.string.same_day_revocation1));
			}
			
		}else{  //撤销/异常订单成不可撤销
			listItemView.rlRight.setBackgroundResource(R.drawable.today_trans_cannot_revocation);
			listItemView.rlRightIv.setImageResource(R.drawable.trans_cannot_revocati_btn_icon);
			listItemView.tv1.setText(convertView.getResources().getString(R.string.same_day_revocation1));
			listItemView.rlLineOfLeftRight.setVisibility(View.INVISIBLE);
			listItemView.rlLineOfLeftRight.setVisibility(View.GONE);
		}
	
		
		// Reprint is enabled for status "1" or "4". For status "1" the divider is made visible
		// here even when the operation type was not "62", so every successful row shows it.
		if("1".equals(statusStr) || "4".equals(statusStr)){
			listItemView.rlLeft.setBackgroundResource(R.drawable.today_trans_revoucher);
			listItemView.reprint_icon.setImageResource(R.drawable.trans_revoucher_btn_icon);
			listItemView.reprint_prompt.setText(R.string.same_day_revocation0);
			if ("1".equals(statusStr)) {
				listItemView.rlLineOfLeftRight.setVisibility(View.VISIBLE);
			}
		}else{
			listItemView.rlLeft.setBackgroundResource(R.drawable.today_trans_cannot_revocation);
			listItemView.reprint_icon.setImageResource(R.drawable.cannot_reprint);
			listItemView.reprint_prompt.setText(R.string.same_day_revocation0);
		}
		
		//二维码交易既不可重打印也不可撤销
		if("40".equals(payType)){
			listItemView.rlRight.setBackgroundResource(R.drawable.today_trans_cannot_revocation);
			listItemView.rlRightIv.setImageResource(R.drawable.trans_cannot_revocati_btn_icon);
			listItemView.tv1.setText(convertView.getResources().getString(R.string.same_day_revocation1));
			listItemView.rlLineOfLeftRight.setVisibility(View.INVISIBLE);
			listItemView.rlLineOfLeftRight.setVisibility(View.GONE);
			
			listItemView.rlLeft.setBackgroundResource(R.drawable.today_trans_cannot_revocation);
			listItemView.reprint_icon.setImageResource(R.drawable.cannot_reprint);
			listItemView.reprint_prompt.setText(R.string.same_day_revocation0);
		}
		
		// Listeners are attached again on every bind so that the position they capture belongs to
		// the row now shown, not to the row a recycled view showed before.
		listItemView.rlLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DayTransactionActivity cont = weak.get();
				cont.reprint(position);
				mSwipeListView.closeOpenedItems();
			}
		});
		
		listItemView.rlRight.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	DayTransactionActivity cont = weak.get();
		        	cont.revocationOrder(position);
		        	mSwipeListView.closeOpenedItems();
		        }
		    });
		
		// A tap on the row body opens the item detail; unlike the swipe buttons it does not close
		// opened rows.
		listItemView.liner_day_listview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DayTransactionActivity cont = weak.get();
				cont.toItemDetail(position);
			}
		});
		
		
		/********** 1 支付方式 **************/
		if("0".equals(payType)){
			listItemView.paymentType.setBackgroundResource(R.drawable.gray_bg);					//设置按钮的背景颜色
			listItemView.paymentType.setText(R.string.bankcard_aquire);
			listItemView.card_name.setText(R.string.bankcard);
			listItemView.cardNo.setText(Common.getFormatCardNo(String.valueOf(listItems.get(position).get("item_cardno"))));
		}else if("38".equals(payType)){
			listItemView.paymentType.setBackgroundResource(R.drawable.gray_bg);					//设置按钮的背景颜色
			listItemView.paymentType.setText(R.string.phone_aquire);
			listItemView.card_name.setText(R.string.trans_paycode);
			// Unlike the other branches this calls toString directly, so a row of type "38" must
			// contain "item_paySerialNum" or the bind throws NullPointerException.
			listItemView.cardNo.setText(listItems.get(position).get("item_paySerialNum").toString());
		}else if("10".equals(payType)){
			listItemView.paymentType.setBackgroundResource(R.drawable.gray_bg);					//设置按钮的背景颜色
			listItemView.paymentType.setText(R.string.bankcard_aquire);
			listItemView.card_name.setText(R.string.bankcard);
			listItemView.cardNo.setText(Common.getFormatCardNo(String.valueOf(listItems.get(position).get("item_cardno"))));
		}else if("11".equals(payType)){
			listItemView.paymentType.setBackgroundResource(R.drawable.gray_bg);					//设置按钮的背景颜色
			listItemView.paymentType.setText(R.string.bankcard_aquire);
			listItemView.card_name.setText(R.string.bankcard);
			listItemView.cardNo.setText(Common.getFormatCardNo(String.valueOf(listItems.get(position).get("item_cardno"))));
		}else if ("40".equals(payType)) {  //二维码
			listItemView.paymentType.setBackgroundResource(R.drawable.gray_bg);
			listItemView.paymentType.setText(R.string.mposQRCodePageQRCodeAcquire);
			listItemView.card_name.setText("");
			listItemView.cardNo.setText("");
		}

		
		/********** 2 交易状态  **************/	
		if("5".equals(statusStr)){  //撤销中
			listItemView.status.setTextColor(context.getResources().getColor(R.color.dayTrans_revocation));
			listItemView.status.setText(R.string.revoking);
		}else if("4".equals(statusStr)){  //已撤销
			listItemView.status.setTextColor(context.getResources().getColor(R.color.dayTrans_cancelled));
			listItemView.status.setText(R.string.revoke);
		}else if("3".equals(statusStr)){  //冲正中
			listItemView.status.setTextColor(context.getResources().getColor(R.color.dayTrans_payment));
			listItemView.status.setText(R.string.repaymenting);
		}else if("2".equals(statusStr)){  //失败
			listItemView.status.setTextColor(context.getResources().getColor(R.color.history_fail));
			listItemView.status.setText(R.string.fail);
		}else if("1".equals(statusStr)){  //成功
			listItemView.status.setTextColor(context.getResources().getColor(R.color.history_success));
			listItemView.status.setText(R.string.success);
		}
		
		/********** 3 交易金额  **************/
		listItemView.money.setText(String.valueOf(listItems.get(position).get("item_show_money")));
		listItemView.time.setText(String.valueOf(listItems.get(position).get("item_time")));
		   

		return convertView;
	}

	
    /**
     * Holds the row views found once at inflation; it is stored as the row view's tag and read
     * back on reuse.
     */
    public final class ListItemView{		//自定义控件集合    
           //刷卡方式
    	   TextView paymentType;  			//刷卡方式
           //卡号
           TextView cardNo;
           //状态
           TextView status;
           //金额
           TextView money;
           //时间
           TextView time;
           //重打印
           LinearLayout rlLeft;
           // 冲正撤销中间线
           TextView rlLineOfLeftRight;
           //撤销
           LinearLayout rlRight;
           ImageView reprint_icon;
           TextView reprint_prompt;
           ImageView rlRightIv;
           LinearLayout liner_day_listview;
           TextView card_name;
           // 收银员号
           TextView clerkNo;
           TextView tv1;
    }
}
