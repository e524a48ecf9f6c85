/*
 * Lists transactions by supplying a layout, title, request filter and adapter to
 * AbstractQueryTransactionActivity, and opens the detail screen or reprints a voucher for a row of
 * the inherited list. handleData runs after each query and chooses between a one-time tap-through
 * guide, remembered in the "STRING_USER_GUIDE" preferences, and a brief prompt that slides in and
 * is slid out by handler 1800 ms later. isPromptShowed and the saved guide flag stop either one
 * from showing again.
 */
package com.chinaums.mpos.activity.qmf;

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
import com.chinaums.mpos.activity.acquire.ElectricVoucherActivity;
import com.chinaums.mpos.activity.acquire.TransactionDetailActivity;
import com.chinaums.mpos.activity.adapter.QmfTransactionsAdapter;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.action.QueryCommonTransactionAction;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;

import java.util.List;

public class QmfTransactionsActivity extends AbstractQueryTransactionActivity {

	@AbIocView(id = R.id.ll_guide) private LinearLayout guideLL;
	@AbIocView(id = R.id.ll_guide_1) private LinearLayout guide1LL;
	@AbIocView(id = R.id.ll_guide_3) private TextView guide3LL;
	private Animation animOut;
	/**
	 * Becomes true once the prompt has run, or when the launching intent's "promptFlag" is missing
	 * or true, so the prompt plays at most once for each activity instance.
	 */
	private boolean isPromptShowed = false;
	
	
	/**
	 * Created on the thread that builds the activity, so the delayed message runs the slide-out on
	 * that thread; handleData assigns animOut before it sends the message.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            guide3LL.startAnimation(animOut);
        }

    };
	
	/**
	 * 交易日志 -- 条目点击事件(打开交易详情界面)
	 */
	@Override
	public void toItemDetail(int position) {
		Intent i1 = new Intent(this, TransactionDetailActivity.class);
		i1.putExtra("infoType", "QMF");
		i1.putExtra("orderNo", list.get(position).orderId);
		i1.putExtra("clerk_No", "" + list.get(position).employee);
		i1.putExtra("operType", list.get(position).operType);
		i1.putExtra("modelName", "QmfTransactionsDetail");
		startActivity(i1);
	}
	

	@Override
	public int initContentViewResId() {
		return R.layout.activity_qmf_transaction;
	}
	
	@Override
	public int initTitleResId() {
		// Besides returning the title, this wires up the guide: tapping the first panel stores
		// QMF_TRANSACTION_GUIDE_KEY so the guide is not shown again and reveals the second panel,
		// which hides itself when tapped.
		final SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE", 0);
		guideLL.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("QMF_TRANSACTION_GUIDE_KEY", true);
				editor.commit();
				guideLL.setVisibility(View.GONE);
				guide1LL.setVisibility(View.VISIBLE);
			}
		});
		guide1LL.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				guide1LL.setVisibility(View.GONE);
			}
		});
		return R.string.transaction_convenience;
	}

	@Override
	public void setRequestParams(QueryCommonTransactionAction.Request requestParams) {
		requestParams.operType = "";
		// Query filter: the listed states, no operType restriction, and the listed operation types
		// left out of the results.
		requestParams.state = "1,2,3,4,5";
		requestParams.skipOperType = "22,40,45,62,63,65,67,37";
	}

	@Override
	public BaseAdapter initAdapter(List<CommonTransactionInfo> list) {
		QmfTransactionsAdapter adapter = new QmfTransactionsAdapter(this, list, listView);
		return adapter;
	}

	public void reprint(int position) {
		// A merchant with an id and state "2" gets only a dialog offering to call the service
		// number, and nothing is reprinted.
		if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)) {
			if ("2".equals(SessionManager.getMerchantInfo().merchantState)) {
				DialogUtil.showConfirmDialog(this, R.string.home_merinfo_freeze_text,
						R.string.account_dial_phone1, R.string.cancel, new Runnable() {
							@Override
							public void run() {
								String phone = getResources().getString(R.string.umsPhoneNum);
								Common.giveACall(QmfTransactionsActivity.this, phone);
							}
						}, null);
				return;
			}
		}
		// Only rows with orderState "1" are reprinted; operType must parse as an int, or parseInt
		// throws.
		if ("1".equals(list.get(position).orderState)) {
			TransactionInfo transactionInfo = new TransactionInfo();
			int operType = Integer.parseInt(list.get(position).operType);
			setTitleAndVercherType(transactionInfo, operType);
			transactionInfo.orderId = list.get(position).orderId;
			transactionInfo.isReprint = true;
			Intent intent = new Intent(this, ElectricVoucherActivity.class);
			intent.putExtra("TransactionInfo", transactionInfo);
			startActivity(intent);
		}

	}
	
	private void setTitleAndVercherType(TransactionInfo transactionInfo, int operType) {
		// Only operTypes 1, 3, 5, 12 and 70 get a title here, each with VoucherType -1; any other
		// value leaves both fields as the new TransactionInfo had them.
		switch (operType) {
			case 1:
				transactionInfo.title = getResources().getString(R.string.creditcard_pay);
				transactionInfo.VoucherType = -1;
				break;
			case 3:
				transactionInfo.title = getResources().getString(R.string.phone_recharge);
				transactionInfo.VoucherType = -1;
				break;
			case 5:
				transactionInfo.title = getResources().getString(R.string.billNoPayment);
				transactionInfo.VoucherType = -1;
				break;
			case 12:
				transactionInfo.title = getResources().getString(R.string.Transfer);
				transactionInfo.VoucherType = -1;
				break;
			case 70:
				transactionInfo.title = getResources().getString(R.string.manage_electronic_tips);
				transactionInfo.VoucherType = -1;
				break;
		}
	}
	
	@Override
	public void handleData(int queryType, int requestResultState, List<CommonTransactionInfo> list) {
		super.handleData(queryType, requestResultState, list);
		SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE", 0);
		 // promptFlag defaults to true, so the prompt can only play when the caller passed false.
		 isPromptShowed = isPromptShowed || getIntent().getBooleanExtra("promptFlag",true);
		// The first-time guide takes priority over the prompt, and neither one shows for a null or
		// empty list.
		if (!sp.getBoolean("QMF_TRANSACTION_GUIDE_KEY", false) && list != null && list.size() > 0) {
			guideLL.setVisibility(View.VISIBLE);
		} else if (list != null && list.size() > 0 && !isPromptShowed) {
			Animation animIn = AnimationUtils.loadAnimation(this, R.anim.prompt_in);
			/** 动画结束后停留在视图最后 */
			animIn.setFillAfter(true);

			animOut = AnimationUtils.loadAnimation(this, R.anim.prompt_out);
            /** 动画结束后停留在视图最后 */
            animOut.setFillAfter(true);

			guide3LL.setAnimation(animIn);
			guide3LL.setVisibility(View.VISIBLE);
			 handler.sendEmptyMessageDelayed(0, 1800);
			 isPromptShowed = true;
		}
	}
	
}
