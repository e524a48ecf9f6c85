/*
 * Home grid for electronic cash services: top-up, balance query and transaction detail query.
 * initActivity sizes the three tiles from the screen width. Top-up opens QuancunActivity directly.
 * Balance and detail both go through offlineInquiry, which first asks the server for an order id
 * and then opens BoxSwipeActivity with a TransactionInfo flagged for IC card and offline use,
 * under the query's request code. onActivityResult routes the result that comes back: code 341
 * opens the balance or detail screen with the returned data, and codes 0 and 1000 show the result
 * description as a toast.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.BalanceInquiryOrderAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.umeng.analytics.MobclickAgent;

/**
 * 电子现金业务
 * 
 */
public class IcServiceActivity extends AutoOrientationActivity {

	/**
	 * These request codes also act as the selector in offlineInquiry and onActivityResult: 8 leads
	 * to the balance screen and 9 to the detail list.
	 */
	public final static int IC_SERVICE_BALANCE_REQUEST = 8;
	public final static int IC_SERVICE_DETAIL_REQUEST = 9;
	@AbIocView(id = R.id.layout_root)
	private LinearLayout layoutRoot;
	@AbIocView(id = R.id.first_layout)
	private LinearLayout firstLayout;
	@AbIocView(id = R.id.secend_layout)
	private LinearLayout secendLayout;
	@AbIocView(click = "linearClickQuancun", id = R.id.liner_ic_service_quancun)
	private LinearLayout linerIcServiceQuancun;

	@AbIocView(click = "linearClickBalance", id = R.id.liner_ic_service_balance)
	private LinearLayout linerIcServiceBalance;

	@AbIocView(click = "linearClickDetail", id = R.id.liner_ic_service_detail)
	private LinearLayout linerIcServiceDetail;
	@AbIocView(click = "btnClickBack", id = R.id.head_back)
	private ImageView headBack;
	@AbIocView(id = R.id.head_title)
	private TextView headTitle;

	@Override
	protected void initActivity(int orietation) {

		setAbContentView(R.layout.activity_ic_service);

		// 按屏幕宽度计算两列功能项的高度
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;
		int space = (int) getResources().getDimension(
				R.dimen.home_function_margin);
		// Two tiles share a row with three margins between and around them. For example, a width
		// of 1080 and a margin of 20 give (1080 - 60) / 2 = 510 pixels per tile.
		int itemWidth = (screenWidth - space * 3) / 2;

		ViewGroup.LayoutParams linerParams = (ViewGroup.LayoutParams) linerIcServiceQuancun
				.getLayoutParams();
		// The height is 93% of the tile width, so 510 * 0.93 = 474.3 is truncated to 474. The same
		// params object is shared by all three tiles.
		linerParams.height = (int) (itemWidth * 0.93);
		linerIcServiceQuancun.setLayoutParams(linerParams);
		linerIcServiceBalance.setLayoutParams(linerParams);
		linerIcServiceDetail.setLayoutParams(linerParams);

		// The rows and the root wrap their content, so they fit the tile heights set above.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		firstLayout.setLayoutParams(params);
		secendLayout.setLayoutParams(params);
		layoutRoot.setLayoutParams(params);
	}

	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {

		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.home_ic_service);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	public void linearClickQuancun(View v) {
		// Top-up needs no server round trip here, and QuancunActivity is started without waiting
		// for a result.
		MobclickAgent.onEvent(this, "syt_ic_dzxjqc");
		Intent intent = new Intent(this, QuancunActivity.class);
		startActivity(intent);
	}

	public void linearClickBalance(View v) {
		MobclickAgent.onEvent(this, "syt_ic_dzxjyecx");
		offlineInquiry(IC_SERVICE_BALANCE_REQUEST);
	}

	public void linearClickDetail(View v) {
		MobclickAgent.onEvent(this, "syt_ic_jymxcx");
		offlineInquiry(IC_SERVICE_DETAIL_REQUEST);
	}

	public void btnClickBack(View v) {
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent = null;
		String desc = null;
		// Result code 341 leads onward. The balance query forwards the "TransactionInfoBasic"
		// bundle, and the detail query forwards the serialized "TransactionInfoList" that
		// EcashDetailActivity reads.
		if (requestCode == IC_SERVICE_BALANCE_REQUEST
				&& resultCode == 341) {
			intent = new Intent(this, EcashBalanceActivity.class);
			intent.putExtra("TransactionInfoBasic",
					data.getBundleExtra("TransactionInfoBasic"));
			startActivity(intent);
		} else if (requestCode == IC_SERVICE_DETAIL_REQUEST
				&& resultCode == 341) {
			intent = new Intent(this, EcashDetailActivity.class);
			intent.putExtra("TransactionInfoList",
					data.getSerializableExtra("TransactionInfoList"));
			startActivity(intent);
		} else if ((requestCode == IC_SERVICE_BALANCE_REQUEST || requestCode == IC_SERVICE_DETAIL_REQUEST)
				&& resultCode == 0) {
			if (data != null) {
				TransactionInfo ti = data.getParcelableExtra("TransactionInfo");
				if (ti != null) {
					desc = ti.resultDesc;
					if (Common.hasValue(desc)) {
						showToast(desc);
					}
				}
			}
		} else if (resultCode == 1000) {
			if (data != null) {
				TransactionInfo ti = data.getParcelableExtra("TransactionInfo");
				if (ti != null) {
					desc = ti.resultDesc;
					if (Common.hasValue(desc)) {
						showToast(desc);
					}
				}
			}
		}
	}


	/**
	 * 电子现金余额和交易明细查询
	 */
	private void offlineInquiry(final int requestCode) {

		// Any other request code does nothing, so only the two query codes reach the server.
		if (requestCode == IC_SERVICE_BALANCE_REQUEST
				|| requestCode == IC_SERVICE_DETAIL_REQUEST) {


			// The balance query maps to transactionType 7 and the detail query to 8. The value is
			// fixed before the async call so the callback can use it.
			final int transactionType = IC_SERVICE_BALANCE_REQUEST == requestCode ? 7
					: 8;

			BalanceInquiryOrderAction.BalanceInquiryOrderRequest request = new BalanceInquiryOrderAction.BalanceInquiryOrderRequest();
			// No request fields are set here, and the response's order id is the only server data
			// used afterwards.
			NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW,
					BalanceInquiryOrderAction.BalanceInquiryOrderResponse.class,
					new DefaultRequestCallback() {

						@Override
						public void onSuccess(Context context, BaseResponse resp) {
							BalanceInquiryOrderAction.BalanceInquiryOrderResponse response = (BalanceInquiryOrderAction.BalanceInquiryOrderResponse) resp;
							final TransactionInfo ti = new TransactionInfo();
							ti.orderId = response.orderId;

							ti.title = getResources().getString(
									R.string.ecash_balance_title);

							// The title starts as the balance title and is replaced for the detail
							// query.
							if (requestCode == IC_SERVICE_DETAIL_REQUEST) {
								ti.title = getResources().getString(
										R.string.ecash_detail_list_title);
							}

							ti.transactionType = transactionType;
							ti.supportICCard = true;
							ti.supportOffline = true;
							ti.supportReversal = false;
							ti.hint = getResources().getString(
									R.string.pay_with_contactless_hint);
							final Intent intent = new Intent(IcServiceActivity.this,
									BoxSwipeActivity.class);
							intent.putExtra("TransactionInfo", ti);
							// Reusing the query's request code lets onActivityResult tell the
							// balance and detail results apart.
							startActivityForResult(intent, requestCode);
						}

						@Override
						public void onError(Context context, String errorCode,
								String errorMsg, BaseResponse resp) {
							// The toast is shown before the default error handling runs, and no
							// swipe screen opens on an error or a timeout.
							showToast(errorMsg);
							super.onError(context, errorCode, errorMsg, resp);
						}

						@Override
						public void onTimeout(Context context) {
							showToast(R.string.connect_timeout);
							super.onTimeout(context);
						}
					});
		
		}
	}
	
	
}
