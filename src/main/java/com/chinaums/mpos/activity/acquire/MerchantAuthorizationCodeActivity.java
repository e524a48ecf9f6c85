/*
 * Lets the cashier type a payment authorization code and pays with it. The code is limited to 30
 * characters while typing, and only digits are accepted on confirm. SerialPayHelper builds the pay
 * request from the TransactionInfo passed in the intent and sends it. Every outcome opens
 * QRCodePayResultActivity with request code 1000. When that screen returns 10, 11 or RESULT_OK,
 * onActivityResult forwards the code and data to this activity's caller and closes.
 */
package com.chinaums.mpos.activity.acquire;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.BaseActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.business.presenter.QRCodePayResultActivity;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.GeneralReverseAction;
import com.chinaums.mpos.net.action.MobilePayAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class MerchantAuthorizationCodeActivity extends AutoOrientationActivity {

	@AbIocView(id = R.id.iv_toScan, click = "btnClick")
	private View ivToScan;

	@AbIocView(id = R.id.btn_confirm, click = "btnClick")
	private View btnConfirm;

	@AbIocView(id = R.id.cet_authority_code)
	private ClearEditText cetAuthorityCode;

	private SerialPayHelper payHelper;
	private TransactionInfo ti;

	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.activity_authorization_code);
		initData();

		// Sets the default result to cancelled, so leaving by back reports RESULT_CANCELED unless
		// a later path overrides it.
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);

		abTitleBar.setTitleText(R.string.authority_code);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	private void initData() {
		ti = getIntent().getParcelableExtra("TransactionInfo");
		addTextChange(cetAuthorityCode);
		// The TransactionInfo extra must be present, since the helper constructor reads its
		// fields.
		payHelper = new SerialPayHelper(this, ti);
	}

	public void btnClick(View v) {
		if (v == ivToScan) {
			// 切换至二维码视图
			setResult(11);
			finish();

		} else if (v == btnConfirm) {
			// 通知服务器交易
			mobilePay();
		}
	}

	private void addTextChange(EditText et) {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String result = s.toString();
				// Once the text without spaces exceeds 30 characters, the last character is
				// dropped and the text rewritten with the cursor at the end. Typing a 31st digit
				// leaves 30. The setText call fires this watcher again with the shortened text.
				if (s.toString().replace(" ", "").length() > 30) {
					s.delete(s.length() - 1, s.length());
					int tempSelection = s.length();
					cetAuthorityCode.setText(s);
					cetAuthorityCode.setSelection(tempSelection);
					result = cetAuthorityCode.getText().toString();
				}
				// The confirm button is enabled only for text of 1 to 30 characters, spaces
				// included.
				if (Common.hasValue(result) && result.length() >= 1) {
					if (Common.hasValue(result) && result.length() <= 30) {
						btnConfirm.setEnabled(true);
					} else {
						btnConfirm.setEnabled(false);
					}
				} else {
					btnConfirm.setEnabled(false);
				}
			}
		});
	}

	// 消费
	private void mobilePay() {
		String authen = cetAuthorityCode.getText().toString();

		if (StringUtils.isEmpty(authen)) {
			showToast(R.string.authen_empty);

		} else if (!authen.matches("[0-9]{1,30}")) {
			showToast(R.string.authority_code_erro);

		} else {
			payHelper.mobilePay(authen);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (10 == resultCode
				|| 11 == resultCode
				|| Activity.RESULT_OK == resultCode) {
			setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * @Description: 流水型支付请求
	 */
	public static class SerialPayHelper {

		public BaseActivity activity;
		public TransactionInfo transactionInfo;
		public CallBack callBack;
		public MobilePayAction.Request mPayRequest;

		public interface CallBack {
			void onSuccess();

			void onFailed();
		}

		/**
		 * Copies orderId, msgType and remark from the transaction into one reusable request, with
		 * an empty accountNo and saleType "38"; each mobilePay call only swaps paySerialNum.
		 */
		public SerialPayHelper(BaseActivity baseActivity, TransactionInfo ti) {
			activity = baseActivity;
			transactionInfo = ti;
			mPayRequest = new MobilePayAction.Request();
			mPayRequest.orderId = ti.orderId;
			// 卡号
			mPayRequest.accountNo = "";
			mPayRequest.msgType = ti.msgType;
			mPayRequest.remark = ti.remark;
			mPayRequest.saleType = "38";
		}

		/**
		 * @Description: 按授权码发起支付
		 */
		public void mobilePay(String serialNum) {
			// Each outcome records an analytics event whose msgCode is "success", "timeout" or the
			// server error code. Each then opens the result screen through the hosting activity
			// with request code 1000.
			mPayRequest.paySerialNum = serialNum;
			NetManager.requestServer(activity, mPayRequest,
					NetManager.TIMEOUT.NORMAL,
					PayResponse.class, new DefaultRequestCallback() {
						@Override
						public void onSuccess(Context context,
								BaseResponse resp) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("msgCode", "success");
							MobclickAgent.onEvent(context,
									"syt_trans_pay_bscanc_pv", map);
							PayResponse respData = (PayResponse) resp;
							// The response is stored on the shared TransactionInfo, so the result
							// screen receives it inside the parcelled transaction.
							transactionInfo.payResponse = respData;
							// 电子凭条
							gotoElectricVoucher();
						}

						@Override
						public void onTimeout(Context context) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("msgCode", "timeout");
							MobclickAgent.onEvent(context,
									"syt_trans_pay_bscanc_pv", map);
							Intent intent = new Intent(activity,
									QRCodePayResultActivity.class);
							intent.putExtra("errInfo",
									activity.getString(R.string.tradeTimeOut));
							// Timeouts and errors pass only errInfo and resultType 2, not the
							// transaction.
							intent.putExtra("resultType", 2);
							activity.startActivityForResult(intent, 1000);
						}

						@Override
						public void onError(Context context, String errorCode,
								String errorMsg, BaseResponse resp) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("msgCode", errorCode);
							MobclickAgent.onEvent(context,
									"syt_trans_pay_bscanc_pv", map);
							Intent intent = new Intent(activity,
									QRCodePayResultActivity.class);
							intent.putExtra("errInfo", errorMsg);
							intent.putExtra("resultType", 2);
							activity.startActivityForResult(intent, 1000);
						}
					});
		}

		/**
		 * @Description: 进入电子凭条
		 */
		private void gotoElectricVoucher() {
			Intent intent = new Intent(activity, QRCodePayResultActivity.class);
			intent.putExtra("TransactionInfo", transactionInfo);
			intent.putExtra("resultType", 2);
			activity.startActivityForResult(intent, 1000);
		}

		/**
		 * @Description: 冲正
		 */
		private void reverse() {
			GeneralReverseAction.Request reverseRequest = new GeneralReverseAction.Request();
			// The reversal targets the same orderId as the pay request.
			reverseRequest.orderId = mPayRequest.orderId;
			NetManager.requestServer(activity, reverseRequest,
					NetManager.TIMEOUT.NORMAL, GeneralReverseAction.Response.class,
					new DefaultRequestCallback() {
						@Override
						public void onSuccess(Context context, BaseResponse resp) {
							activity.showToast(R.string.reverseOk);
							// A successful reversal reports RESULT_OK and closes the hosting
							// activity. A timeout or error only toasts and notifies callBack when
							// one is set.
							activity.setResult(Activity.RESULT_OK);
							activity.finish();
						}

						@Override
						public void onTimeout(Context context) {
							activity.showToast(R.string.reverseTimeOut);
							if (null != callBack) {
								callBack.onFailed();
							}
						}

						@Override
						public void onError(Context context, String errorCode,
								String errorMsg, BaseResponse resp) {
							activity.showToast(R.string.reverseError);
							if (null != callBack) {
								callBack.onFailed();
							}
						}
					});
		}

	}
}
