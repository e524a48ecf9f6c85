/*
 * Lists recharge transactions through the shared query base class and adds a two-step first-use
 * guide and a short sliding prompt. The base class uses setRequestParams to filter the query,
 * initAdapter to build the rows and handleData for arriving results. handleData chooses between
 * the guide and the prompt. toItemDetail and reprint turn a row position from the inherited list
 * into a detail screen or a voucher reprint.
 */
package com.chinaums.mpos.activity.acquire;

import android.app.Activity;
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
import com.chinaums.mpos.activity.adapter.AmountRechargeTransactionsAdapter;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.action.QueryCommonTransactionAction;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;

import java.util.List;

public class AmountRechargeTransactionsActivity extends AbstractQueryTransactionActivity {
	@AbIocView(id = R.id.ll_guide)
	private LinearLayout llGuide;
	@AbIocView(id = R.id.ll_guide_1)
	private LinearLayout llGuide1;
	@AbIocView(id = R.id.ll_guide_3)
	private TextView llGuide3;
	/**
	 * Once true, it stays true, so the sliding prompt appears at most once per activity instance.
	 */
	private boolean isPromptShowed = false;
	/**
	 * Loaded in handleData and played later by handler. It stays null until the prompt branch has
	 * run.
	 */
	private Animation animOut;
	
	@Override
	public void toItemDetail(int position) {
		// position indexes the inherited list, which must line up with the adapter's rows.
		String orderNo = String.valueOf(list.get(position).orderId);
		Intent intent = new Intent(this, TransactionDetailActivity.class);
		intent.putExtra("infoType", "AmountRecharge");
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("clerk_No", "" + list.get(position).employee);
		intent.putExtra("operType", list.get(position).operType);
		intent.putExtra("modelName", "AmountRechargeTransactionsDetail");
		startActivity(intent);
	}

	@Override
	public int initContentViewResId() {
		return R.layout.activity_qmf_transaction;
	}

	@Override
	public int initTitleResId() {
		// Besides returning the title, this wires the guide overlays. Tapping the first one stores
		// the preference key so it never shows again and reveals the second one. Tapping the
		// second one just hides it.
		llGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("AMOUNTRECHARGE_GUIDE_KEY", true);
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

		return R.string.agricultural_purchase_transaction;
	}

	@Override
	public void setRequestParams(QueryCommonTransactionAction.Request request) {
		// These filters are set on every query request this screen passes through
		// setRequestParams.
		request.state = "1,2,3,4,5";
		request.operType = "65";
	}

	@Override
	public BaseAdapter initAdapter(List<CommonTransactionInfo> list) {
		return new AmountRechargeTransactionsAdapter(this, list, listView);
	}

	@Override
	public void handleData(int type, int requestResultState, List<CommonTransactionInfo> list) {
		super.handleData(type, requestResultState, list);

		SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE", Activity.MODE_PRIVATE);
		// The extra defaults to true, so unless the starting Intent passes promptFlag as false,
		// the sliding prompt counts as already shown.
		isPromptShowed = isPromptShowed || this.getIntent().getBooleanExtra("promptFlag", true);
		// The first-use guide takes priority over the prompt: it appears whenever the key is unset
		// and results are non-empty. A null or empty list shows neither.
		if (!sp.getBoolean("AMOUNTRECHARGE_GUIDE_KEY", false) && list != null && list.size() > 0) {
			llGuide.setVisibility(View.VISIBLE);

		} else if (list != null && list.size() > 0 && !isPromptShowed) {
			Animation anim_in = AnimationUtils.loadAnimation(this, R.anim.prompt_in);
			// 动画结束后保持最终状态
			anim_in.setFillAfter(true);
			animOut = AnimationUtils.loadAnimation(this, R.anim.prompt_out);
			// 动画结束后保持最终状态
			animOut.setFillAfter(true);
			llGuide3.setAnimation(anim_in);

			llGuide3.setVisibility(View.VISIBLE);
			// After 1800 ms the handler plays the out animation. fillAfter keeps the prompt at
			// that animation's end state, because its visibility is never set back to GONE.
			handler.sendEmptyMessageDelayed(0, 1800);
			isPromptShowed = true;
		}
	}

	public void reprint(int position) {
		// A merchant with an id and state "2" gets a dialog offering a call to the service number
		// instead of a reprint.
		if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)
				&& "2".equals(SessionManager.getMerchantInfo().merchantState)) {
			DialogUtil.showConfirmDialog(this, R.string.home_merinfo_freeze_text, R.string.account_dial_phone1,
					R.string.cancel, new Runnable() {

						@Override
						public void run() {
							Common.giveACall(AmountRechargeTransactionsActivity.this, AmountRechargeTransactionsActivity.this
									.getResources().getString(R.string.umsPhoneNum));
						}
					}, null);
		} else if ("1".equals(list.get(position).orderState)) {
			String orderNo = String.valueOf(list.get(position).orderId);
			TransactionInfo ti = new TransactionInfo();
			ti.title = getResources().getString(R.string.amount_recharge);
			ti.VoucherType = 9;
			ti.orderId = orderNo;
			// Marks the voucher request as a reprint of this order, with voucher type 9.
			ti.isReprint = true;
			Intent intent = new Intent(this, ElectricVoucherActivity.class);
			intent.putExtra("TransactionInfo", ti);
			startActivity(intent);
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views. Every message, whatever its what value, starts the out animation.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			llGuide3.startAnimation(animOut);
		}

	};
}
