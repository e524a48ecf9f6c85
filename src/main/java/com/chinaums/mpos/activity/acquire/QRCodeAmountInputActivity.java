/*
 * Screen where the user keys in an amount and requests a payment QR code for it. A text watcher
 * reformats the input, shows the "￥" symbol and the larger text size only while the field has
 * text, and enables the next button only for a positive amount. Pressing next runs queryCode,
 * which turns the amount into cents, sends a GetQRCodeAction request with the slow timeout, and on
 * a non-empty billQRCode opens QRCodeActivity with the URL, amount, bill number and date.
 * queryCode stores the amount in mAmount, and the success callback later reads it from there.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.business.presenter.QRCodeActivity;
import com.chinaums.mpos.common.util.StringUtil;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.GetQRCodeAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;

/**
 * 
 * desc 设置二维码支付金额
 *
 */
public class QRCodeAmountInputActivity extends AutoOrientationActivity {
	/**
	 * Holds "￥" while the amount field has text and is emptied when the field is blank, so the
	 * symbol never shows beside the hint.
	 */
	@AbIocView(id = R.id.qr_code_amount_symbol_tv)
	private TextView mSymbolTv;
	
	@AbIocView(id = R.id.qr_code_amount_et)
	private EditText mAmountEt;
	
	/**
	 * The click attribute names doNext, so that method's name and this annotation must stay in
	 * step.
	 */
	@AbIocView(click = "doNext", id = R.id.qr_code_amount_next)
	private Button mNextBtn;
	
	/**
	 * Parsed yuan value from the latest queryCode call; it is forwarded as codeAmount, so it
	 * matches the amount that was sent rather than any later edit.
	 */
	double mAmount = 0;
	
	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.activity_qr_code_input);
	}

	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText("设置金额");
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		// Registers the watcher that keeps the symbol, text size and next-button state in line
		// with the field.
		addTextChange(mAmountEt);

	}
	
	public void doNext(View view) {
		// 获取二维码
		queryCode();
	}
	
	private void addTextChange(final EditText et) {
		et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (et == (mAmountEt)) {
					Common.checkMoneyFormat(et, s, 7);
				}
				// Rereads the field after checkMoneyFormat has run, so the checks below see the
				// reformatted text.
				if (com.chinaums.dynamic.util.Common.hasValue(mAmountEt.getText().toString())) {
					
					mSymbolTv.setText("￥");
					mAmountEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.qr_code_input_amount));

					// A value that parses to zero, such as "0.00", leaves the button disabled,
					// while "0.01" enables it.
					if (Float.parseFloat(mAmountEt.getText().toString()) > 0) {
						mNextBtn.setEnabled(true);
					}else {
						mNextBtn.setEnabled(false);
					}
	
				} else {
					
					mSymbolTv.setText("");
					mAmountEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.qr_code_input_amount_hint));

					mNextBtn.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * 获取二维码
	 */
	private void queryCode() {
		GetQRCodeAction.Request request = new GetQRCodeAction.Request();
		request.queryType = "1";
		
		String amountS = mAmountEt.getText().toString().trim();
		try {
			// mAmount is assigned before the cents conversion, so a failed conversion still
			// overwrites it, although no request is sent.
			mAmount = Double.parseDouble(amountS);
			// Converts yuan to whole cents for the request, e.g. "12.50" gives 1250.
			request.amount = Long.parseLong(Common.moneyTran(amountS, 2));
			// A zero result is thrown into the catch on purpose, so "0" and unparseable input
			// share one toast and the same early return.
			if (request.amount <= 0) {
				throw new Exception();
			}
		}catch (Exception e) {
			e.printStackTrace();
			showToast("金额输入错误或不能为0");
			return;
		}

		MyLog.i("QRCodeAmountInputActivity::getCode()::request  data::"
				+ request.toJsonString());

		// The slow timeout class is used for this request, and every outcome is handled in the
		// callback below.
		NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW,
				GetQRCodeAction.Response.class, new DefaultRequestCallback() {
					public void onSuccess(Context context, BaseResponse resp) {
						GetQRCodeAction.Response response = (GetQRCodeAction.Response) resp;
						MyLog.i("QRCodeAmountInputActivity::getCode()::onSuccess()::"
								+ resp._rawJson);
						
						MyLog.i("QRCodeAmountInputActivity::getCode()::onSuccess()::billQRCode:" + response.billQRCode);
						MyLog.i("QRCodeAmountInputActivity::getCode()::onSuccess()::billNo:" + response.billNo);
						MyLog.i("QRCodeAmountInputActivity::getCode()::onSuccess()::billDate:" + response.billDate);
						
						// Only a non-empty billQRCode opens the display screen; an empty one shows
						// a hint dialog and keeps the user here.
						if (StringUtil.isNotEmpty(response.billQRCode)) {

							String payUrl = response.billQRCode;

							Intent activityIntent = new Intent(QRCodeAmountInputActivity.this, QRCodeActivity.class);
							activityIntent.putExtra("payUrl", payUrl);
							activityIntent.putExtra("codeType", 1);
							activityIntent.putExtra("codeAmount", mAmount);
							activityIntent.putExtra("billNo", response.billNo);
							activityIntent.putExtra("billDate", response.billDate);
							QRCodeAmountInputActivity.this.startActivity(activityIntent);
							
						} else {
							DialogUtil.showHint(context, "二维码不可用");
						}
						
					}

					public void onError(Context context, String errorCode,
							String errorMsg, BaseResponse resp) {
						// Default error handling runs first, and the raw response JSON is logged
						// after it.
						super.onError(context, errorCode, errorMsg, resp);
						MyLog.e("QRCodeAmountInputActivity::getCode()::onError()::errorCode:"
								+ errorCode
								+ ";errorMsg:"
								+ errorMsg
								+ ";resp" + resp._rawJson);
					}

					public void onTimeout(Context context) {
						super.onTimeout(context);
						MyLog.e("QRCodeAmountInputActivity::getCode()::onTimeout()::");
					}
				});

	}

}
