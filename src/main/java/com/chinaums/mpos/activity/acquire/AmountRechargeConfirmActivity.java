/*
 * Shows an existing recharge order (id, fee and amount passed in the starting Intent) and, on
 * confirmation, sends it to the card-swipe screen. initData runs after setAbContentView because it
 * writes into the injected text views. The swipe request and the result handling match
 * AmountRechargeActivity.pay and onActivityResult, with the same request code 5 and the same
 * TransactionInfo fields.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Intent;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;

public class AmountRechargeConfirmActivity extends AutoOrientationActivity {
	
	@AbIocView(id = R.id.ordercom_no)
	private TextView tvOrderId;
	@AbIocView(id = R.id.ordercom_fee)
	private TextView tvFee;
	@AbIocView(id = R.id.amountRecharge_amount)
	private TextView tvAmount;
	@AbIocView(id = R.id.btn_order_next, click = "btnClickOrderConfirm")
	private Button btnNext;
	
	private String orderId;
	private String amount;
	private String fee;
	
	public static final int REFUND_BOX_REQUEST = 5;

	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.activity_amount_recharge_confirm);
		
		initData();		
	}
	
	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.ordercom_title);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	
	private void initData(){
		Intent intent = getIntent();
		// All three extras are read as strings. A missing extra gives null, which is then
		// displayed and used as the order id.
		this.orderId = intent.getStringExtra("orderId");
		this.amount = intent.getStringExtra("amount");
		this.fee = intent.getStringExtra("fee");
		
		tvOrderId.setText(this.orderId);
		tvFee.setText(this.fee);
		// The amount is formatted with Common.moneyTran mode 1, while the fee is shown as
		// received.
		tvAmount.setText(Common.moneyTran(amount, 1));
	}
	
	/********************************接口定义***********************************/
	
	public void btnClickOrderConfirm(View v){
		//订单确认，跳转到刷卡界面
		Intent intent = new Intent(this, BoxSwipeActivity.class);
		TransactionInfo ti = new TransactionInfo();
		ti.orderId = orderId;
		ti.supportICCard= true;
		ti.supportReversal = false;
		ti.msgType = "21000537";
		ti.transactionType = 1;
		ti.title = getResources().getString(R.string.amount_recharge);
		ti.hint = getResources().getString(R.string.box_swipe_MCR_content_credit);
		intent.putExtra("TransactionInfo", ti);
		// Started for a result so the swipe outcome returns through onActivityResult with request
		// code 5.
		startActivityForResult(intent, REFUND_BOX_REQUEST);//交易
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REFUND_BOX_REQUEST && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, ElectricVoucherActivity.class);
			intent.putExtra("TransactionInfo", (Parcelable) data.getParcelableExtra("TransactionInfo"));
			startActivity(intent);
			// Finishing keeps Back from the voucher from returning to this already-paid order.
			this.finish();
		} else if(requestCode == REFUND_BOX_REQUEST && resultCode == RESULT_CANCELED || resultCode == 1000){
			TransactionInfo ti = data.getParcelableExtra("TransactionInfo");
			String desc = ti.resultDesc;
			PayResponse response = ti.payResponse;
			if(response != null && response.hasError()){
				showToast(response.getErrorMsg());
			}else if(Common.hasValue(desc)){
				showToast(desc);
			}
		}
	}
}
