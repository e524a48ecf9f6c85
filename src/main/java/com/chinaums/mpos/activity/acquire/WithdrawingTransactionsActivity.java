/*
 * Lists transactions with operType "45" in states 0 to 5 on top of
 * AbstractQueryTransactionActivity, which runs the query and calls setRequestParams, initAdapter,
 * handleData and the item hooks here. Tapping an item opens TransactionDetailActivity in QMF mode
 * with the "QmfTransactionsDetail" model. reprint opens an electronic voucher for a successful
 * order, unless the merchant state is "2", in which case it offers a phone call instead. On loaded
 * data, a two-step guide is shown until its first step is tapped, which is recorded in
 * SharedPreferences. After that, a prompt slides in and out unless the intent suppresses it.
 */
package com.chinaums.mpos.activity.acquire;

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
import com.chinaums.mpos.activity.adapter.WithdrawingTransactionAdapter;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.action.QueryCommonTransactionAction;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;

import java.util.List;

public class WithdrawingTransactionsActivity extends
		AbstractQueryTransactionActivity {

	@AbIocView(id = R.id.ll_guide)
	private LinearLayout guideLL;
	@AbIocView(id = R.id.ll_guide_1)
	private LinearLayout guide1LL;

	// 带进出动画的提示
	@AbIocView(id = R.id.ll_guide_3)
	private TextView guide3LL;
	/**
	 * Loaded in handleData; the handler plays it 1800 ms after the prompt slides in.
	 */
	private Animation animOut;
	private boolean isPromptShowed = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			guide3LL.startAnimation(animOut);
		};
	};

	/**
	 * A merchant with an id and state "2" gets a call dialog; otherwise only orders in state "1"
	 * open a voucher, and other states do nothing.
	 */
	public void reprint(int position) {
		if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)
				&& "2"
						.equals(SessionManager.getMerchantInfo().merchantState)) {
			DialogUtil.showConfirmDialog(this,
					R.string.home_merinfo_freeze_text,
					R.string.account_dial_phone1, R.string.cancel,
					new Runnable() {
						@Override
						public void run() {
							Common.giveACall(WithdrawingTransactionsActivity.this,
									getResources().getString(
											R.string.umsPhoneNum));
						}
					}, null);
		} else if ("1".equals(list.get(position).orderState)) {
			TransactionInfo ti = new TransactionInfo();
			// parseInt throws if the item's operType is not numeric.
			int operType = Integer.parseInt(list.get(position).operType);
			setTitleAndVercherType(ti, operType);
			ti.orderId = list.get(position).orderId;
			ti.isReprint = true;
			Intent intent = new Intent(WithdrawingTransactionsActivity.this,
					ElectricVoucherActivity.class);
			intent.putExtra("TransactionInfo", ti);
			startActivity(intent);
		}
	}

	/**
	 * Operation types not listed leave title and VoucherType at TransactionInfo's defaults.
	 */
	private void setTitleAndVercherType(TransactionInfo ti, int operType) {
		switch (operType) {
		case 12: // 转账
			ti.title = getResources().getString(R.string.Transfer);
			ti.VoucherType = -1;
			break;
		case 3: // 手机充值
			ti.title = getResources().getString(R.string.phone_recharge);
			ti.VoucherType = -1;
			break;
		case 1:// 信用卡还款
			ti.title = getResources().getString(R.string.creditcard_pay);
			ti.VoucherType = -1;
			break;
		case 5:// 公用事业缴费
			ti.title = getResources().getString(R.string.billNoPayment);
			ti.VoucherType = -1;
			break;
		case 70:
			ti.title = getResources().getString(R.string.manage_electronic_tips);
			ti.VoucherType = -1;
			break;
		case 45:
			ti.title = getResources().getString(R.string.znqk_takemoney_transaction);
			ti.VoucherType = -1;
			break;
		}
	}

	@Override
	public void toItemDetail(int position) {
		Intent intent = new Intent(WithdrawingTransactionsActivity.this,
				TransactionDetailActivity.class);
		intent.putExtra("infoType", "QMF");
		intent.putExtra("orderNo", list.get(position).orderId);
		// A null employee becomes "null", which the detail screen's hasValue rejects, so no clerk
		// row is shown.
		intent.putExtra("clerk_No", list.get(position).employee + "");
		intent.putExtra("operType", list.get(position).operType);
		intent.putExtra("modelName", "QmfTransactionsDetail");
		startActivity(intent);
	}

	@Override
	public int initContentViewResId() {
		return R.layout.activity_qmf_transaction;
	}

	@Override
	public int initTitleResId() {

		// Also registers the guide click handlers, since this hook runs during setup.
		final SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE",
				MODE_PRIVATE);

		guideLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storing the flag keeps the first guide hidden on later loads; the second step
				// then shows until tapped.
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("WITHDRAWING_TRANSACTION_GUIDE_KEY", true);
				edit.commit();
				guideLL.setVisibility(View.GONE);
				guide1LL.setVisibility(View.VISIBLE);
			}
		});

		guide1LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guide1LL.setVisibility(View.GONE);
			}
		});

		return R.string.znqk_takemoney_transaction;
	}

	/**
	 * The second assignment wins, so the query always asks for operType "45".
	 */
	@Override
	public void setRequestParams(QueryCommonTransactionAction.Request request) {
		request.operType = "";
		request.state = "0,1,2,3,4,5";
		request.operType = "45";
	}

	@Override
	public BaseAdapter initAdapter(List<CommonTransactionInfo> list) {
		WithdrawingTransactionAdapter adapter = new WithdrawingTransactionAdapter(
						this, list, listView);
		return adapter;
	}

	@Override
	public void handleData(int lastrequestType, int requestResultState,
			List<CommonTransactionInfo> list) {

		super.handleData(lastrequestType, requestResultState, list);
		final SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE",
				MODE_PRIVATE);
		// Defaults to true, so the animated prompt only appears when the caller passes promptFlag
		// false.
		isPromptShowed = getIntent().getBooleanExtra("promptFlag", true);

		// The guide takes priority over the prompt, and neither appears for an empty or null list.
		if (!sp.getBoolean("WITHDRAWING_TRANSACTION_GUIDE_KEY", false) && list != null
				&& list.size() > 0) {
			guideLL.setVisibility(View.VISIBLE);
		} else if (list != null && list.size() > 0 && !isPromptShowed) {
			Animation animIn = AnimationUtils.loadAnimation(this,
					R.anim.prompt_in);
			animIn.setFillAfter(true);
			animOut = AnimationUtils.loadAnimation(this, R.anim.prompt_out);
			animOut.setFillAfter(true);
			guide3LL.setAnimation(animIn);
			guide3LL.setVisibility(View.VISIBLE);
			// The delayed empty message triggers the slide-out animation in the handler.
			handler.sendEmptyMessageDelayed(0, 1800);
		}
	}
}
