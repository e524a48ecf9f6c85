/*
 * Shows the details of one scan-code order, taking every value from extras of the launching
 * Intent. initActivity sets the detail layout, reads the extras, sizes views from the screen, then
 * builds label/value rows in a fixed order. payStatus decides which rows appear and which amount
 * fills the amount views. Only PAID and REFUND produce the time, type and amount output; any other
 * status leaves those out and shows an empty status value. When opened with IS_FROM_JPUSH set,
 * back navigation goes to HomeActivity instead of the previous screen.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.model.ScanCodeDayTradeInfo;
import com.chinaums.mpos.util.Common;

/**
 * @description b扫码交易详情c
 */
public class ScanCodeTradeDetailActivity extends AutoOrientationActivity{

	@AbIocView(id = R.id.top_view)
	private TextView topView;
	
	@AbIocView(id = R.id.tv_shiji_money)
	private TextView actualAmountTv;
	
	@AbIocView(id = R.id.amount_prompt)
	private TextView amountPrompt;
	
	@AbIocView(id = R.id.you_hui_money)
	private TextView discountTv;
	
	@AbIocView(id = R.id.transaction_money)
	private TextView transactionAmountTv;
	
	@AbIocView(id = R.id.devide_line)
	private TextView devideLine;
	
	@AbIocView(id = R.id.bottom_view)
	private LinearLayout bottomView;
	
	@AbIocView(id = R.id.item_container)
	private LinearLayout itemContainer;
	
	@AbIocView(id = R.id.discountContainer)
	private RelativeLayout discountContainer;
	
	@AbIocView(id = R.id.actualAmountContainer)
	private RelativeLayout actualAmountContainer;
	
	@AbIocView(id = R.id.tv_shiji)
	private TextView tvActualAmountPrompt;
	
	@AbIocView(id = R.id.transaction_prompt)
	private TextView tvTransactionPrompt;
	
	@AbIocView(id = R.id.ll_transaction_money)
	private LinearLayout llTransactionMoney;
	
	
	private String orderId = "";		//订单号
	private String payTime = "";		//交易时间
	private String payStatus = "";		//交易状态
	private String paySeqId = "";		//交易参考号
	private String payChannel = "";		//支付方式
	private String counterNo = "";
	private String memo = "";			//付款附言
	private String totalAmount = "";	//总计
	private String refundAmount = "";	//退货金额
	private String refundDesc = "";		//退货描述
	private String clerkNo = "";		//收银员编号
	
	/**
	 * Read from the IS_FROM_JPUSH boolean extra and false when that extra is absent; it switches
	 * onBackPressed to open HomeActivity.
	 */
	private boolean isFromJpush = false;

	/**
	 * init the activity.
	 */
	@Override
	protected void initActivity(int orietation) {
		// The layout must exist before the annotated views are used, and the extras must be read
		// before showDetailData builds rows from them.
		setAbContentView(R.layout.activity_transaction_detail);
		initRequestParam();
		initView();
		showDetailData();
	}
	
	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.transaction_detail_title);
		abTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
		// The logo calls onBackPressed, so the IS_FROM_JPUSH redirect applies to it as well as to
		// the system back key.
		abTitleBar.setLogoOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		if (isFromJpush) {
			// Opens HomeActivity with the front_enter and background_anim transition, then
			// finishes this screen.
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.front_enter, R.anim.background_anim);
			finish();
		} else {
			super.onBackPressed();
		}
	}
	
	
	/**
	 * Description: 初始化请求参数中获取订单详情
	 * @return void
	 */
	private void initRequestParam() {
		try {
			Intent intent = getIntent();
			// The order id is read from the merOrderId extra, not from a key named orderId.
			orderId = intent.getStringExtra("merOrderId");
			payTime = intent.getStringExtra("payTime");
			payStatus = intent.getStringExtra("payStatus");
			paySeqId = intent.getStringExtra("paySeqId");
			payChannel = intent.getStringExtra("payChannel");
			counterNo = intent.getStringExtra("counterNo");
			memo = intent.getStringExtra("memo");
			totalAmount = intent.getStringExtra("totalAmount");
			refundAmount = intent.getStringExtra("refundAmount");
			refundDesc = intent.getStringExtra("refundDesc");
			clerkNo = intent.getStringExtra("clerkNo");
			isFromJpush = intent.getBooleanExtra("IS_FROM_JPUSH", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * show the Detail data.
	 * 
	 * @return void
	 */
	public void showDetailData() {
		additem("订单号", orderId);
		if ("REFUND".equals(payStatus)) {
			// Timestamps of 19 or more characters are cut to the first 19, e.g. a yyyy-MM-dd
			// HH:mm:ss.SSS value keeps yyyy-MM-dd HH:mm:ss; shorter ones are shown whole. For a
			// refund, the row is labelled as the original transaction time.
			if (payTime.length() >= 19) {
				additem("原交易时间", payTime.substring(0, 19));
			} else {
				additem("原交易时间", payTime);
			}
		} else if ("PAID".equals(payStatus)) {
			if (payTime.length() >= 19) {
				additem("交易时间", payTime.substring(0, 19));
			} else {
				additem("交易时间", payTime);
			}
		}
		// getPayStatus maps PAID and REFUND to localized text. For any other status the row is
		// still added, with an empty value.
		additem("交易状态", getPayStatus(payStatus));
		if ("REFUND".equals(payStatus)) {
			additem("交易类型", MyApplication.getResString(R.string.refund));
		} else if ("PAID".equals(payStatus)){
			additem("交易类型", MyApplication.getResString(R.string.consumption));
		}
		
		additem("交易参考号", paySeqId);
		// A null or an empty clerkNo both skip the cashier row.
		if (clerkNo != null && !"".equals(clerkNo)) {
			additem("收银员编号", clerkNo);
		}
		// The raw channel code is turned into display text by ScanCodeDayTradeInfo.getPayChannel.
		additem("支付方式", ScanCodeDayTradeInfo.getPayChannel(payChannel));
		additem("付款附言", memo);
		// A refund adds the refund description and puts refundAmount in both amount views, while a
		// paid order puts totalAmount there. Both pass through Common.moneyTran with mode 1.
		if ("REFUND".equals(payStatus)) {
			additem("退货描述", refundDesc);
			actualAmountTv.setText(Common.moneyTran(refundAmount, 1));
			transactionAmountTv.setText(Common.moneyTran(refundAmount, 1));
		} else if ("PAID".equals(payStatus)) {
			actualAmountTv.setText(Common.moneyTran(totalAmount, 1));
			transactionAmountTv.setText(Common.moneyTran(totalAmount, 1));
		}
		// The discount shows 0.00 whatever the status.
		discountTv.setText("0.00");
	}
	
	/**
	 * init the view.
	 * @return void
	 */
	private void initView() {
		DisplayMetrics metric = getResources().getDisplayMetrics();
		int width = metric.widthPixels;
		int height = metric.heightPixels;

		ViewGroup.LayoutParams lp = topView.getLayoutParams();
		// On a 1080 x 1920 screen this gives (int)(1920 * 0.0422) = 81 px for the top view and
		// (int)(1080 * 0.8625) = 931 px for the divider.
		lp.height = (int) (height * 0.0422f);
		topView.setLayoutParams(lp);

		lp = devideLine.getLayoutParams();
		lp.width = (int) (width * 0.8625f);
		devideLine.setLayoutParams(lp);

		lp = amountPrompt.getLayoutParams();
		lp.width = (int) (width * 0.8626f);
		amountPrompt.setLayoutParams(lp);

		bottomView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * add the detail item view.
	 * 
	 * @param key
	 * @param value
	 * @return void
	 */
	private void additem(String key, String value) {
		View v = LayoutInflater.from(ScanCodeTradeDetailActivity.this)
				.inflate(R.layout.transaction_detail_item, null);
		TextView itemName = (TextView) v.findViewById(R.id.item_name);
		TextView itemValue = (TextView) v.findViewById(R.id.item_value);
		Resources res = getResources();
		// Only a key equal to the transaction_real_pay string is colored with revoking_transaction
		// and gets a space plus the phone_mo string after its value.
		if (res.getString(R.string.transaction_real_pay).equals(key)) {
			itemValue.setTextColor(res
					.getColor(R.color.revoking_transaction));
			itemValue.setText(value + " " + res.getString(R.string.phone_mo));

		} else {
			itemValue.setText(value);
		}
		itemName.setText(key);
		ViewGroup.LayoutParams lp = itemName.getLayoutParams();
		DisplayMetrics metric = getResources().getDisplayMetrics();
		// Each label is 5.54% of the screen height, e.g. 106 px when the screen is 1920 px tall.
		lp.height = (int) (metric.heightPixels * 0.0554);
		itemName.setLayoutParams(lp);
		itemContainer.addView(v);
	}
	
	/**
	 * Description: get pay Status.
	 * @param status
	 * @return String
	 */
	private String getPayStatus(String status) {
		// equals is called on the literals, so a null status is handled and falls through to this
		// empty default, like any unknown status.
		String payStatus = "";
		if ("PAID".equals(status)) {
			payStatus = MyApplication.getResString(R.string.success);
		} else if ("REFUND".equals(status)) {
			payStatus = MyApplication.getResString(R.string.has_refund);
		}
		return payStatus;
	}

}
