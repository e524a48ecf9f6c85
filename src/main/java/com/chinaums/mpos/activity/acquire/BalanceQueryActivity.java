/*
 * Shows the card number and balance of a balance query that has already run. initActivity reads
 * the "TransactionInfo" parcelable extra and formats its balance with Common.moneyTran and its
 * card number with Common.getFormatCardNo, and the back button closes the screen.
 */
package com.chinaums.mpos.activity.acquire;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.util.Common;

public class BalanceQueryActivity extends AutoOrientationActivity {

	@AbIocView(id=R.id.head_title)
	private TextView headTitle;  // 标题栏的文本
	
	@AbIocView(id = R.id.head_back,click="btnClick")
	private ImageView headBack;  //标题栏后退键
	
	@AbIocView(id = R.id.cardNo_balance)
	private TextView cardNo;  //卡号
	
	@AbIocView(id = R.id.balance_balance)
	private TextView balance;  // 余额

	@Override
	protected void initActivity(int orietation) {
		setContentView(R.layout.activity_balance_inquiry);
		headTitle.setText(R.string.balance_title);
		// The caller must put a TransactionInfo under this key, because its balance and cardNo
		// fields are read right away.
		TransactionInfo ti = getIntent().getParcelableExtra("TransactionInfo");
		balance.setText(Common.moneyTran(ti.balance, 1));
		cardNo.setText(Common.getFormatCardNo(ti.cardNo));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 后退监听器
	 */
	public void btnClick(View v) {
		finish();
	}
}
