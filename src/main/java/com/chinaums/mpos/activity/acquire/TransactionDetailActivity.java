/*
 * Shows one transaction's details as label/value rows appended to a container, together with
 * amount, actual-amount and discount figures. When the intent's infoType is "HISTORY", every row
 * comes from a serializable map passed in the intent. Otherwise the order is fetched through
 * getDetailData, which re-requests once with a different message type if the first response's
 * order state is neither "1" nor "2". The response rows are then either added directly or handed
 * to a TransactionModel chosen by modelName and operType, which writes back through the callback
 * built in initTransactionModelCallback. Every row goes through the additem overloads, so
 * inflation, highlighting and sizing stay the same.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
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
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.model.TransactionDetailResultInfo;
import com.chinaums.mpos.model.transaction.TransactionModel;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.TransactionDetailAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;

import java.util.HashMap;
import java.util.List;

public class TransactionDetailActivity extends AutoOrientationActivity {
	@AbIocView(id = R.id.top_view)
	private TextView topView;
	@AbIocView(id = R.id.transaction_money)
	private TextView transactionAmountTv;
	@AbIocView(id = R.id.tv_shiji_money)
	private TextView actualAmountTv;
	@AbIocView(id = R.id.you_hui_money)
	private TextView discountTv;
	@AbIocView(id = R.id.devide_line)
	private TextView devideLine;
	@AbIocView(id = R.id.amount_prompt)
	private TextView amountPrompt;
	@AbIocView(id = R.id.item_container)
	private LinearLayout itemContainer;
	@AbIocView(id = R.id.bottom_view)
	private LinearLayout bottomView;
	@AbIocView(id = R.id.history_fee_detail)
	private LinearLayout historyFeeDetail;
	@AbIocView(id = R.id.transaction_detail_tran_money)
	private TextView originOrderAmount;
	@AbIocView(id = R.id.transaction_detail_fee)
	private TextView transactionDetailFee;
	@AbIocView(id = R.id.transaction_real_money_text)
	private TextView transactionRealMoneyText;
	@AbIocView(id = R.id.actualAmountContainer)
	private RelativeLayout actualAmountContainer;
	@AbIocView(id =R.id.discountContainer)
	private RelativeLayout discountContainer;

	/**
	 * Filled from intent extras; in HISTORY mode orderId, clerkNo and memo are then overwritten
	 * with values from the map.
	 */
	public String infoType;
	public String orderId;
	public String operType;
	public String clerkNo;
	public String memo;
	private String modelName;// 交易类型模块的 名称
	private TransactionModel.TransactionModelCallback callback;
	/**
	 * Set after the first response with an unsettled order state, so the next response is rendered
	 * instead of triggering another reload; it also makes later retries from the error dialog send
	 * the alternate message type.
	 */
	private boolean isLoadAgain = false;

	/**
	 * Kept as a field so the success callback can set msgType on it, although the reload builds a
	 * new request that gets the same msgType from isLoadAgain.
	 */
	private TransactionDetailAction.TransactionDetailRequest request = null;

	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.activity_transaction_detail);
		initView();
		// Built before any request goes out so TransactionModel.getInstance is given a ready
		// callback.
		initTransactionModelCallback();
		Intent intent = getIntent();
		infoType = intent.getStringExtra("infoType");// 类型：QMF：提现交易 HISTORY:
														// 历史交易
		orderId = intent.getStringExtra("orderNo");
		operType = intent.getStringExtra("operType");
		clerkNo = intent.getStringExtra("clerk_No");
		memo = intent.getStringExtra("memo");
		modelName = intent.getStringExtra("modelName");

		if ("HISTORY".equals(infoType)) {
			HashMap<String, Object> map = (HashMap<String, Object>) intent
					.getExtras().getSerializable("dataInfo");
			orderId = String.valueOf(map.get("item_orderId"));

			// String.valueOf on a missing map key yields the text "null", which hasValue rejects,
			// so absent fields add no row.
			if (hasValue(orderId)) {
				additem(R.string.transaction_order_no, orderId);
			}
			additem(R.string.transaction_time,
					String.valueOf(map.get("item_time")));
			additem(R.string.transaction_status,
					"成功");
			additem(R.string.transaction_type, String.valueOf(map.get("item_status")));

			String paymentMethod = String.valueOf(map.get("item_payment_type"));

			// Card payments show bank name and card number; any other method shows the same
			// item_cardno value under a phone-number label.
			if (getResources().getString(R.string.bankcard_aquire)
					.equals(paymentMethod)
					|| getResources().getString(R.string.swipecard_aquire)
							.equals(paymentMethod)) {
				additem(R.string.transaction_bank_name,
						String.valueOf(map.get("item_bankname")));
				additem(R.string.transaction_bank_cardno, Common.getFormatCardNo(String.valueOf(map.get("item_cardno"))));
			} else {
				additem(R.string.todays_item_phone_number, Common.getFormatCardNo(String.valueOf(map.get("item_cardno"))));
			}

			additem(R.string.transaction_payment_method,
					String.valueOf(map.get("item_payment_type")));
			additem(R.string.transaction_reference,
					String.valueOf(map.get("item_retriRefNo")));
			clerkNo = String.valueOf(map.get("clerk_No"));
			if (hasValue(clerkNo)) {
				additem(R.string.transaction_clerkNo, clerkNo);
			}
			memo = String.valueOf(map.get("memo"));
			if (hasValue(memo)) {
				additem(R.string.transaction_memo, memo);
			}
			// Checked again so the terminal sequence number lands after memo as the last row.
			if (getResources().getString(R.string.bankcard_aquire).equals(
					paymentMethod)
					|| getResources().getString(R.string.swipecard_aquire)
							.equals(paymentMethod)) {
				additem(R.string.transaction_epos_no,
						String.valueOf(map.get("item_posSeqNo")));
			}
			transactionRealMoneyText.setText(getResources().getString(R.string.transaction_detail_real_money_text2));
			transactionAmountTv.setText(Common.moneyTran(String.valueOf(map.get("item_money")), 1));
			originOrderAmount.setText(Common.moneyTran(String.valueOf(map.get("item_settacct")), 1));
			transactionDetailFee.setText(Common.moneyTran(String.valueOf(map.get("item_trxDiscAt")), 1));
			historyFeeDetail.setVisibility(View.VISIBLE);
			
			Double transactionMoney = Double.parseDouble(String.valueOf(map.get("item_money")));
			Double realMoney = Double.parseDouble(String.valueOf(map.get("item_money")));
			Double discountMoney = transactionMoney - realMoney;
			actualAmountTv.setText(Common.moneyTran(String.valueOf(map.get("item_money")), 1));
			discountTv.setText(Common.moneyTran(String.valueOf(discountMoney), 1));
			bottomView.setVisibility(View.VISIBLE);
		} else {// 提现交易头部数据从接口直接拿。
			// Non-history details are loaded asynchronously; the header amounts are set in the
			// success callback.
			getDetailData(orderId);
		}

	}

	/**
	 * Forwards each addItem variant to the matching additem overload, so rows added by a model
	 * look like rows added here.
	 */
	private void initTransactionModelCallback() {
		callback = new TransactionModel.TransactionModelCallback() {
			@Override
			public void addItem(int key, int value) {
				additem(key, value);
			}

			@Override
			public void addItem(String key, String values) {
				additem(key, values);
			}

			@Override
			public void addItem(int key, String values) {
				additem(key, values);
			}

			@Override
			public void showFee(boolean showFeeDetail, String orderAmt,
					String transferAmount, String fee) {
				if (showFeeDetail) {
					originOrderAmount.setText(transferAmount);
					transactionDetailFee.setText(fee);
					historyFeeDetail.setVisibility(View.VISIBLE);
				}
				transactionAmountTv.setText(orderAmt);
				bottomView.setVisibility(View.VISIBLE);
				// Only operTypes 1 and 12 relabel the real-money caption; Integer.parseInt throws
				// if operType is null or not numeric.
				switch (Integer.parseInt(operType)) {
				case 1:// 信用卡还款
					transactionRealMoneyText
							.setText(R.string.repayment_amount);
					break;
				case 12:// 转账
					transactionRealMoneyText
							.setText(R.string.transfer_amount);
					break;
				default:
					break;
				}
			}

			@Override
			public void showCasherAndMemo() {
				if (hasValue(clerkNo)) {
					additem(R.string.transaction_clerkNo, clerkNo);
				}
				if (hasValue(memo)) {
					callback.addItem(R.string.transaction_memo, memo);
				}
			}
		};
	}

	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.transaction_detail_title);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	/**
	 * Confirming retries the same orderId; cancelling closes the screen.
	 */
	public void showDialog() {
		DialogUtil.showConfirmDialog(this, R.string.detail_data_error,
				R.string.ElectricVoucher_get, R.string.ElectricVoucher_cancel,
				new Runnable() {
					@Override
					public void run() {
						getDetailData(orderId);
					}
				}, new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});

	}

	public void getDetailData(String targetOrderId) {
		request = new TransactionDetailAction.TransactionDetailRequest();
		request.orderId = targetOrderId;
		// A retry after the first reload keeps the alternate message type.
		if (isLoadAgain) {
			request.msgType = "19901554";
		}
		NetManager
				.requestServer(
						this,
						request,
						NetManager.TIMEOUT.SLOW,
						true,
						TransactionDetailAction.TransactionDetailResponse.class,
						new DefaultRequestCallback() {
							@Override
							public void onSuccess(Context context,
									BaseResponse resp) {
								MyLog.i("DayTransactionDetailData::resp:"
										+ resp._rawJson);
								TransactionDetailAction.TransactionDetailResponse response = (TransactionDetailAction.TransactionDetailResponse) resp;
								List<TransactionDetailResultInfo> listInfo = response.resultSet;
								// Only the first response can trigger the reload, and it uses the
								// orderId returned by the server rather than the one from the
								// intent.
								if (!isLoadAgain
										&& !"1".equals(response.orderState)
										&& !"2".equals(response.orderState)) {
									isLoadAgain = true;
									request.msgType = "19901554";
									getDetailData(response.orderId);
								} else {
									// An unparseable totalAmount becomes 0. Example: totalAmount
									// "10000" and amount "9500" give actual 9500 and discount 500;
									// an unparseable amount falls back to orderAmt, giving
									// discount 0.
									long amount = 0;
									long orderAmt = 0;
									try {
										orderAmt = Long
												.parseLong(response.totalAmount);
									} catch (Exception e) {
										orderAmt = 0;
									}
									amount = orderAmt;

									String saleType = response.saleType;
									// For saleType "38" with operType "62", the cash amount is the
									// actual amount.
									if ("38".equals(saleType)
											&& "62".equals(operType)) {
										try {
											amount = Long
													.parseLong(response.cashAmt);
										} catch (Exception e) {
											amount = orderAmt;
										}
									}else if ("45".equals(operType)){
										actualAmountContainer.setVisibility(View.GONE);
										discountContainer.setVisibility(View.INVISIBLE);
									} else {
										try {
											amount = Long
													.parseLong(response.amount);
										} catch (Exception e) {
											amount = orderAmt;
										}
									}

									long discountAmount = orderAmt - amount;
									actualAmountTv.setText(Common.moneyTran(
											String.valueOf(amount), 1));
									discountTv.setText(Common.moneyTran(
											String.valueOf(discountAmount), 1));
									// Replaced with the parsed total so a model reads "0" rather
									// than unparseable text.
									response.orderAmt = (orderAmt) + "";
									String orderID = getString(R.string.znqk_crown_number);

									// Operation types in this list are rendered by a
									// TransactionModel; any other type renders the server's rows
									// directly.
									if (!"1".equals(operType)
											&& !"45".equals(operType)
											&& !"3".equals(operType)
											&& !"12".equals(operType)
											&& !"5".equals(operType)
											&& !"22".equals(operType)
											&& !"62".equals(operType)
											&& !"63".equals(operType)
											&& !"65".equals(operType)
											&& !"67".equals(operType)
											&& !"70".equals(operType)) {
										for (TransactionDetailResultInfo info : listInfo) {
											// Only rows with a positive index are shown; a
											// non-numeric index makes parseInt throw.
											if (Integer.parseInt(info.index) > 0) {
												// For the row with this label, semicolons become
												// line breaks; the +"" turns a null value into
												// "null".
												if (orderID.equals(info.name)) {
													info.value = (info.value+"")
															.replace(";", "\n");
												}
												additem(info.name, info.value);
											}
											
										}
										transactionAmountTv
												.setText(Common.moneyTran(
														String.valueOf(orderAmt), 1));
										bottomView.setVisibility(View.VISIBLE);
									} else {
										TransactionModel model = TransactionModel
												.getInstance(
														TransactionDetailActivity.this,
														modelName, callback,
														response, operType);
										// With no matching model, no rows or amount header are
										// added.
										if (model != null) {
											model.initView();
										}
									}
								}
							}

							@Override
							public void onError(Context context,
									String errorCode, String errorMsg,
									BaseResponse resp) {
								// Errors and timeouts offer the retry dialog before the default
								// handling runs.
								showDialog();
								super.onError(context, errorCode, errorMsg,
										resp);
							}

							@Override
							public void onTimeout(Context context) {
								showDialog();
								super.onTimeout(context);
							}
						});
	}

	/**
	 * Sizes views in proportion to the screen. Example: height 1920 gives a top view of 81 px
	 * (1920 × 0.0422 = 81.02), and width 1080 gives a divider of 931 px (1080 × 0.8625 = 931.5,
	 * truncated).
	 */
	private void initView() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height_pixels = dm.heightPixels;

		ViewGroup.LayoutParams layoutParams_top = topView.getLayoutParams();
		layoutParams_top.height = (int) (height_pixels * 0.0422f);
		topView.setLayoutParams(layoutParams_top);

		ViewGroup.LayoutParams layoutParams_devide = devideLine
				.getLayoutParams();
		layoutParams_devide.width = (int) (width * 0.8625f);
		devideLine.setLayoutParams(layoutParams_devide);

		ViewGroup.LayoutParams layoutParams_amount = amountPrompt
				.getLayoutParams();
		layoutParams_amount.width = (int) (width * 0.8626f);
		amountPrompt.setLayoutParams(layoutParams_amount);

	}

	/**
	 * Rejects the literal "null" that String.valueOf produces for missing values, then defers to
	 * Common.hasValue.
	 */
	private boolean hasValue(String evaluatedText) {
		return !"null".equals(evaluatedText)
				&& Common.hasValue(evaluatedText);
	}

	@SuppressWarnings("deprecation")
	private void additem(String statement, String data) {
		View item = LayoutInflater.from(this).inflate(
				R.layout.transaction_detail_item, null);
		TextView item_name = (TextView) item.findViewById(R.id.item_name);
		TextView item_value = (TextView) item.findViewById(R.id.item_value);

		Resources resouces = getResources();
		/* 如果显示实付金额，则改变颜色并在其后追加 phone_mo 文本 */
		if (resouces.getString(R.string.transaction_real_pay).equals(statement)) {
			item_value.setTextColor(resouces.getColor(R.color.revoking_transaction));
			item_value.setText(data + " " + resouces.getString(R.string.phone_mo));
		} else {
			item_value.setText(data);
		}
		item_name.setText(statement);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int height_pixels = dm.heightPixels;

		ViewGroup.LayoutParams layoutParams_item = item_name.getLayoutParams();
		layoutParams_item.height = (int) (height_pixels * 0.0554);
		item_name.setLayoutParams(layoutParams_item);

		itemContainer.addView(item);
	}

	/**
	 * Resolves the label resource, then builds the row through the String overload.
	 */
	private void additem(int statement, String data) {
		String statementContent = getResources().getString(statement);
		additem(statementContent, data);
	}

	/**
	 * Resolves both label and value from string resources.
	 */
	private void additem(int statement, int data) {
		String statementContent = getResources().getString(statement);
		String dataContent = getResources().getString(data);
		additem(statementContent, dataContent);
	}
}
