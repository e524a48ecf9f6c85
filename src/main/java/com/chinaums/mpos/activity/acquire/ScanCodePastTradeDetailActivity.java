/*
 * Shows the details of one past scan-code transaction, using only values passed as string extras
 * in the launching Intent. initActivity sets the detail layout, copies the extras into fields,
 * sizes a few views from the screen dimensions, then fills the screen. That means one inflated
 * label/value row per field in the item container, plus the amount views and the fee-detail block.
 * The fields are written in initRequestParam and read in showDetailData, so that order must hold.
 * Every value is displayed as received, with no formatting or arithmetic.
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

public class ScanCodePastTradeDetailActivity extends AutoOrientationActivity{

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
	
	@AbIocView(id = R.id.history_fee_detail)
	private LinearLayout llFeeDetail;
	
	@AbIocView(id = R.id.transaction_detail_tran_money)
	private TextView settlementMoney;
	
	@AbIocView(id = R.id.transaction_detail_fee)
	private TextView transactionDetailFee;
	
	@AbIocView(id = R.id.transaction_real_money_text)
	private TextView settlementMoneyPrompt;
	
	@AbIocView(id = R.id.ll_transaction_money)
	private LinearLayout llTransactionMoney;
	
	
	/**
	 * These defaults are empty strings, but initRequestParam assigns the getStringExtra results
	 * directly, so any extra absent from the Intent leaves its field null instead.
	 */
	private String transTime = "";
	private String transStatus = "";
	private String cardNo = "";
	private String paymentType = "";
	private String transSeqId = "";
	private String voucherNo = "";
	private String actualAmount = "";
	private String couponAmount = "";
	private String transMoney = "";
	private String settleAmount = "";
	private String discAmount = "";
	/**
	 * clerkNo has no default and stays null when its extra is absent, which showDetailData uses to
	 * decide whether to add the cashier row.
	 */
	private String clerkNo;
	private String transType;
	
	/**
	 * init the activity.
	 */
	@Override
	protected void initActivity(int orietation) {
		// The layout must be set before initView and showDetailData touch the annotated views.
		// initRequestParam must run before showDetailData because the rows are built from the
		// fields it fills.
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
		// Tapping the title-bar logo behaves like the system back key.
		abTitleBar.setLogoOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	
	/**
	 * Description: init request parameters.
	 * @return void
	 */
	private void initRequestParam() {
		try {
			Intent intent = getIntent();
			transTime = intent.getStringExtra("transTime");
			transStatus = intent.getStringExtra("transStatus");
			transType = intent.getStringExtra("transType");
			cardNo = intent.getStringExtra("cardNo");
			paymentType = intent.getStringExtra("paymentType");
			transSeqId = intent.getStringExtra("transSeqId");
			voucherNo = intent.getStringExtra("voucherNo");
			actualAmount = intent.getStringExtra("actualAmount");
			couponAmount = intent.getStringExtra("couponAmount");
			transMoney = intent.getStringExtra("transMoney");
			settleAmount = intent.getStringExtra("settleAmount");
			discAmount = intent.getStringExtra("discAmount");
			clerkNo = intent.getStringExtra("clerkNo");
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
		additem("交易时间", transTime);
		additem("交易状态", transStatus);
		additem("交易类型", transType);
		additem("付款码", cardNo);
		additem("收款方式", paymentType);
		additem("交易参考号", transSeqId);
		additem("凭证号", voucherNo);
		// Only a null clerkNo drops this row; an empty string still adds a row with a blank value.
		if (clerkNo != null) {
			additem("收银员编号", clerkNo);
		}
		
		
		// The amounts go into the views exactly as passed in, with no money formatting applied
		// here.
		actualAmountTv.setText(actualAmount);
		discountTv.setText(couponAmount);
		transactionAmountTv.setText(transMoney);
		
		
		// The fee-detail block is made visible on every call. Its label comes from the
		// transaction_detail_real_money_text2 string, and the fee line is filled from discAmount.
		llFeeDetail.setVisibility(View.VISIBLE);
		settlementMoneyPrompt.setText(this.getResources().getString(R.string.transaction_detail_real_money_text2));
		settlementMoney.setText(settleAmount);
		transactionDetailFee.setText(discAmount);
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
		// Sizes are fractions of the screen, truncated by the int cast. On a 1080 x 1920 screen
		// the top view becomes (int)(1920 * 0.0422) = 81 px tall and the divider (int)(1080 *
		// 0.8625) = 931 px wide.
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
		// The row is inflated with no parent and only joins the screen through addView at the end,
		// so rows appear in the order additem is called.
		View v = LayoutInflater.from(ScanCodePastTradeDetailActivity.this)
				.inflate(R.layout.transaction_detail_item, null);
		TextView itemName = (TextView) v.findViewById(R.id.item_name);
		TextView itemValue = (TextView) v.findViewById(R.id.item_value);
		Resources res = getResources();
		// A row whose key equals the transaction_real_pay string gets the revoking_transaction
		// color, and its value gets a space and the phone_mo string appended. Every other row
		// shows its value unchanged.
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
		// Each label is 5.54% of the screen height, computed in double and truncated, e.g.
		// (int)(1920 * 0.0554) = 106 px on a 1920-px-tall screen.
		lp.height = (int) (metric.heightPixels * 0.0554);
		itemName.setLayoutParams(lp);
		itemContainer.addView(v);
	}

}
