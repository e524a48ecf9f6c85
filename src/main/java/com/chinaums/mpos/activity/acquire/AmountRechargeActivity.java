/*
 * Collects a recharge amount, creates an order on the server, passes the returned order to the
 * card-swipe screen and shows the voucher on success. The text watcher enables the next button
 * only for a positive amount, while btnClickOrderConfirm applies the stricter minimum of 10. It
 * then sends the order request, and its callback calls pay, whose result comes back through
 * onActivityResult under REFUND_BOX_REQUEST. queryCurrentAmount is a separate branch that fetches
 * the available amount and shows it in ProvisionsActivity.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.AmountRechargeOrderAction;
import com.chinaums.mpos.net.action.ProvisionsAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

public class AmountRechargeActivity extends AutoOrientationActivity {

	@AbIocView(id = R.id.amount_recharge_amount)
	private ClearEditText amountRechargeAmount;
	@AbIocView(id = R.id.current_amount, click = "queryCurrentAmount")
	private TextView currentAmount;
	@AbIocView(id = R.id.next_step, click = "btnClickOrderConfirm")
	private Button nextStep;

	/**
	 * Request code shared by pay and onActivityResult; changing it here changes both.
	 */
	public static final int REFUND_BOX_REQUEST = 5;

	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.activity_amount_recharge);
		amountRechargeAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String money = s.toString();

				// A leading dot wipes the field. setText re-enters this watcher with empty text,
				// which then disables the button.
				if ((money != null) && money.startsWith(".")) {
					amountRechargeAmount.setText("");
				}

				// 校验输入金额的格式是否正确
				Common.checkMoneyFormat(amountRechargeAmount, s, 7);

				// Reads the field again rather than s, so the check sees the text as left by the
				// steps above.
				if (com.chinaums.dynamic.util.Common.hasValue(amountRechargeAmount.getText().toString())) {
					// Input such as "0" or "0.00" parses to zero and keeps the button disabled.
					if (Float.parseFloat(amountRechargeAmount.getText().toString()) > 0) {
						nextStep.setEnabled(true);
					} else {
						nextStep.setEnabled(false);
					}
				} else {
					nextStep.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.amount_recharge);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/********************************接口定义***********************************/

	/**
	 * 点击查询当前额度的响应事件
	 * 
	 * @param v
	 */
	public void queryCurrentAmount(View v) {

		MobclickAgent.onEvent(this, "syt_ncpsg_edcz_dqed");

		// 查询可用额度
		ProvisionsAction.ProvisionsRequest request = new ProvisionsAction.ProvisionsRequest();
		request.msgType = "11000537";

		NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW,
				ProvisionsAction.ProvisionsResponse.class, new DefaultRequestCallback() {

					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						ProvisionsAction.ProvisionsResponse response = (ProvisionsAction.ProvisionsResponse) resp;
						Intent intent = new Intent(AmountRechargeActivity.this, ProvisionsActivity.class);
						// The title and prompt extras are string resource ids (ints), not text, so
						// the receiving screen has to resolve them.
						intent.putExtra("amount", response.amount);
						intent.putExtra("title", R.string.amount_recharge_money);
						intent.putExtra("prompt1", R.string.agricultural_prompt1);
						intent.putExtra("prompt2", R.string.agricultural_prompt2);
						AmountRechargeActivity.this.startActivity(intent);
					}
				});
	}

	public void btnClickOrderConfirm(View v) {
		String money = amountRechargeAmount.getText().toString();

		if (!Common.hasValue(money)) {
			DialogUtil.showHint(this, getResources().getString(R.string.agricultural_amount));
			return;
		} else if (Float.parseFloat(money) < 10) {
			DialogUtil.showHint(this, getResources().getString(R.string.agricultural_amount_limit));
			return;
		}

		MobclickAgent.onEvent(this, "syt_ncpsg_edcz_qr");

		// 订单确认，跳转到刷卡界面
		AmountRechargeOrderAction.AmountRechargeOrderRequest request = new AmountRechargeOrderAction.AmountRechargeOrderRequest();
		// The amount is converted with Common.moneyTran mode 0 before sending, while the field
		// keeps the entered text.
		request.amount = Common.moneyTran(money, 0);

		NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW,
				AmountRechargeOrderAction.AmountRechargeOrderResponse.class, new DefaultRequestCallback() {

					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						AmountRechargeOrderAction.AmountRechargeOrderResponse response = (AmountRechargeOrderAction.AmountRechargeOrderResponse) resp;
						// Only a successful order response reaches pay.
						pay(response.orderId);
					}
				});
	}

	public void pay(String orderId) {
		Intent intent = new Intent(this, BoxSwipeActivity.class);
		TransactionInfo ti = new TransactionInfo();
		ti.orderId = orderId;
		// These fields set up the swipe screen: IC cards accepted, no reversal, this message type
		// and transaction type 1.
		ti.supportICCard = true;
		ti.supportReversal = false;
		ti.msgType = "21000537";
		ti.transactionType = 1;
		ti.title = getResources().getString(R.string.amount_recharge);
		ti.hint = getResources().getString(R.string.box_swipe_MCR_content_credit);
		intent.putExtra("TransactionInfo", ti);
		// Started for a result so that onActivityResult receives the outcome under
		// REFUND_BOX_REQUEST.
		startActivityForResult(intent, REFUND_BOX_REQUEST);// 交易
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REFUND_BOX_REQUEST && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, ElectricVoucherActivity.class);
			intent.putExtra("TransactionInfo", (Parcelable) data.getParcelableExtra("TransactionInfo"));
			startActivity(intent);
			// Finishing removes the form, so Back from the voucher does not return to it.
			this.finish();
		} else if (requestCode == REFUND_BOX_REQUEST && resultCode == RESULT_CANCELED
				|| resultCode == 1000) {
			TransactionInfo ti = data.getParcelableExtra("TransactionInfo");
			String desc = ti.resultDesc;
			PayResponse response = ti.payResponse;
			// A server error message takes priority over resultDesc. If neither is present,
			// nothing is shown.
			if (response != null && response.hasError()) {
				showToast(response.getErrorMsg());
			} else if (Common.hasValue(desc)) {
				showToast(desc);
			}
		}
	}
}
