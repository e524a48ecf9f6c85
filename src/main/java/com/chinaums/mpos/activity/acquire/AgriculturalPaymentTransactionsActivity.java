/*
 * Lists past transactions for this payment type, filling in the hooks of
 * AbstractQueryTransactionActivity: layout and title ids, request filters, the adapter, item taps
 * that open details and a reprint action that opens a voucher. After each data load it may show a
 * two-step guide overlay until the guide is first tapped, a choice saved in shared preferences.
 * Otherwise it may show a prompt that animates in and, after 1800 ms, animates out through a
 * Handler message. The prompt appears only when the caller passes promptFlag false, and at most
 * once per activity instance.
 */
package com.chinaums.mpos.activity.acquire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AbstractQueryTransactionActivity;
import com.chinaums.mpos.activity.adapter.AgriculturalPaymentTransactionsAdapter;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.action.QueryCommonTransactionAction;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;

import java.util.List;

@SuppressLint("HandlerLeak")
public class AgriculturalPaymentTransactionsActivity extends
		AbstractQueryTransactionActivity {
	@AbIocView(id = R.id.ll_guide)
	private LinearLayout llGuide;
	@AbIocView(id = R.id.ll_guide_1)
	private LinearLayout llGuide1;
	@AbIocView(id = R.id.ll_guide_3)
	private TextView llGuide3;
	/**
	 * Once true it stays true. handleData ORs in the intent flag and sets it after showing the
	 * prompt.
	 */
	private boolean isPromptShowed = false;

	@Override
	public void toItemDetail(int position) {
		// position indexes the list held by the base class; the order id, employee and operType of
		// that row are passed to the detail screen.
		String orderNo = String.valueOf(list.get(position).orderId);
		Intent intent = new Intent(AgriculturalPaymentTransactionsActivity.this,
				TransactionDetailActivity.class);
		intent.putExtra("infoType", "AgriculturalPayment");
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("clerk_No", "" + list.get(position).employee);
		intent.putExtra("operType", list.get(position).operType);
		intent.putExtra("modelName", "AgriculturalPaymentTransactionsDetail");
		startActivity(intent);
	}

	@Override
	public int initContentViewResId() {
		return R.layout.activity_qmf_transaction;
	}

	@Override
	public int initTitleResId() {
		// Besides returning the title, this attaches the guide click listeners to the injected
		// views.
		llGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap saves the guide flag so later loads skip step one, then swaps in
				// the second guide view. Tapping that view only hides it.
				SharedPreferences sp = getSharedPreferences(
						"STRING_USER_GUIDE", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("AGRICULTURALPAYMENT_GUIDE_KEY", true);
				editor.commit();
				llGuide.setVisibility(View.GONE);
				llGuide1.setVisibility(View.VISIBLE);
			}
		});
		llGuide1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llGuide1.setVisibility(View.GONE);
			}
		});
		return R.string.agricultural_payment_transaction;
	}

	@Override
	public void setRequestParams(QueryCommonTransactionAction.Request request) {
		request.state = "1,2,3,4,5";
		request.operType = "67";
	}

	@Override
	public BaseAdapter initAdapter(List<CommonTransactionInfo> list) {
		AgriculturalPaymentTransactionsAdapter adapter = new AgriculturalPaymentTransactionsAdapter(
				AgriculturalPaymentTransactionsActivity.this, list, listView);
		return adapter;
	}

	@Override
	public void handleData(int queryType, int requestResultState,
			List<CommonTransactionInfo> list) {
		super.handleData(queryType, requestResultState, list);
		SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE",
				Context.MODE_PRIVATE);
		// The extra defaults to true, so the prompt only appears when the caller explicitly passes
		// promptFlag false.
		isPromptShowed = isPromptShowed || getIntent().getBooleanExtra("promptFlag", true);
		// The guide takes precedence over the prompt, and both need a non-empty list. Example: a
		// first launch with 3 records shows the guide; once the guide has been tapped, a later
		// load with promptFlag false shows the prompt instead.
		if (!sp.getBoolean("AGRICULTURALPAYMENT_GUIDE_KEY", false)
				&& list != null && list.size() > 0) {
			llGuide.setVisibility(View.VISIBLE);
		} else if (list != null && list.size() > 0 && !isPromptShowed) {
			Animation anim_in = AnimationUtils.loadAnimation(this,
					R.anim.prompt_in);
			anim_in.setFillAfter(true);
			// animOut is stored in a field because the delayed handler message plays it later.
			animOut = AnimationUtils.loadAnimation(this, R.anim.prompt_out);
			animOut.setFillAfter(true);
			llGuide3.setAnimation(anim_in);
			llGuide3.setVisibility(View.VISIBLE);
			// After 1800 ms, message 0 reaches the handler, which starts animOut on the prompt
			// view.
			handler.sendEmptyMessageDelayed(0, 1800);
			isPromptShowed = true;
		}
	}

	private Animation animOut;
	/**
	 * The handler ignores the message contents, so any message it receives starts the out
	 * animation.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			llGuide3.startAnimation(animOut);
		}
	};

	public void reprint(int position) {
		// When merchantId has a value and merchantState is "2", a dialog offering a call to
		// umsPhoneNum is shown and no reprint happens.
		if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)
				&& "2".equals(SessionManager.getMerchantInfo().merchantState)) {
			DialogUtil.showConfirmDialog(AgriculturalPaymentTransactionsActivity.this,
					R.string.home_merinfo_freeze_text,
					R.string.account_dial_phone1, R.string.cancel, new Runnable() {

						@Override
						public void run() {
							Common.giveACall(
									AgriculturalPaymentTransactionsActivity.this,
									getResources().getString(R.string.umsPhoneNum));
						}
					}, null);
		} else {
			// Only rows whose orderState is "1" open a voucher; other rows do nothing.
			if ("1".equals(list.get(position).orderState)) {
				String orderNo = String.valueOf(list.get(position).orderId);
				TransactionInfo ti = new TransactionInfo();
				ti.title = getResources().getString(R.string.agricultural_payment);
				ti.VoucherType = 7;
				ti.orderId = orderNo;
				// Uses the same VoucherType and title as the voucher opened after a payment, with
				// isReprint set and only the order id supplied.
				ti.isReprint = true;
				Intent intent = new Intent(AgriculturalPaymentTransactionsActivity.this,
						ElectricVoucherActivity.class);
				intent.putExtra("TransactionInfo", ti);
				startActivity(intent);
			}
		}
	}

}
