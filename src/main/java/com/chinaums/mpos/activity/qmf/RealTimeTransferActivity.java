/*
 * Collects a payee card number, account holder name and amount for a real-time card transfer,
 * checks the card with the server, asks for the fee, places the order and then opens the order
 * confirmation screen. On start, checkState reads the merchant info from the session and either
 * sets up the form through initEvent or shows a dialog. The card can be typed or read by a swipe;
 * either way verifyBankCard sets isCardNoError to true on success, so that flag means the card
 * passed the check. The next-step flow runs verifyBankCard if the card is not yet verified, then
 * queryFee, then singleOrder, then gotoOrderConfirm, each step started from the previous step's
 * success callback.
 */
package com.chinaums.mpos.activity.qmf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.acquire.BankLogoActivity;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.activity.acquire.MerchantOpenActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.SerializableMap;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.QueryBankCardAction;
import com.chinaums.mpos.net.action.QueryFeeAction;
import com.chinaums.mpos.net.action.RealTimeTransferAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealTimeTransferActivity extends AutoOrientationActivity {

	@AbIocView(id = R.id.real_time_cardno)
	private ClearEditText real_time_cardno;
	
	@AbIocView(id = R.id.real_time_username)
	private ClearEditText clearEtRealUsername;
	
	@AbIocView(id = R.id.real_time_amount)
	private ClearEditText real_time_amount;
	
	@AbIocView(id = R.id.real_time_cards, click = "textClickBankCards")
	TextView textRealTimeCards;

	
	/**
	 * Holds the fee text from the fee query's response; singleOrder parses it as an int and adds
	 * it to the amount, and it stays "0" until a fee query succeeds.
	 */
	private String feeAmount = "0";
	
	@AbIocView(id = R.id.real_time_next, click = "btnClickNextStep")
	private Button btnNextStep;
	
	@AbIocView(id = R.id.btn_real_time_card, click = "btnClickCreditCard")
	private TextView btnCreditCard;
	
	
	private InputMethodManager inputManager;
	
	/**
	 * Set true only by verifyBankCard's success callback, and set back to false on that request's
	 * error or timeout and on every onResume; btnClickNextStep and submitFromCheck both read true
	 * as a verified card.
	 */
	private boolean isCardNoError = false;
	/**
	 * When true, a successful card check goes straight on to queryFee instead of moving focus to
	 * the name field; every validation failure and every card-check error or timeout clears it.
	 */
	private boolean isNext = false; //验证是不是点击下一步进入的验证动作，还是只是失去焦点
	/**
	 * Request code for the swipe screen; onActivityResult only acts on results that carry it.
	 */
	public static final int BANKCARD_REQUEST = 1;
	
	@Override
	protected void initActivity(int orietation) {
		
		// The content view is set first because checkState may call initEvent, which works on the
		// view fields.
		setAbContentView(R.layout.activity_real_time_transfer);

		//初始化界面 设置界面内容
		checkState();
		
	}

		
	/**
	 * 界面被隐藏时 
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.receive_goods_payment);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// The logo acts as a back button: it hides the keyboard before closing the screen.
		abTitleBar.setLogoOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideImputManager();
				finish();
			}
		});
	}
	
	/**
	 * The name is checked before any network call. An unverified card is then checked with isNext
	 * set, so verifyBankCard's success callback continues into queryFee; an already verified card
	 * goes to queryFee directly.
	 */
	public void btnClickNextStep(View v) {
		MobclickAgent.onEvent(this, "syt_sszz_next");
		inputManager.hideSoftInputFromWindow(clearEtRealUsername.getWindowToken(), 0);
		final String name = clearEtRealUsername.getText().toString().trim();
		
		if(!Common.checkName(name) || !Common.checkNameChese(name)){
			this.showToast(R.string.negotiation_name_error);
			return;
		}
		
		if(!isCardNoError){
			isNext = true;
			QueryBankCardAction.Request bankcardRequest = new QueryBankCardAction.Request();
			// Spaces inserted by the card field's formatter are stripped before the number is
			// sent.
			bankcardRequest.account = real_time_cardno.getText().toString().replace(" ", "");
			this.verifyBankCard(bankcardRequest);
		} else {
			queryFee();
		}
	}
	
	/**
	 * Runs the full form check first; only if it passes is the fee requested, stored in feeAmount,
	 * and the order placed from the success callback.
	 */
	private void queryFee() {
		if(submitFromCheck()){
			QueryFeeAction.QueryFeeRequest request = new QueryFeeAction.QueryFeeRequest();
			// The amount is converted with Common.moneyTran(…, 0), the same conversion singleOrder
			// and gotoOrderConfirm use, so the fee, order and confirmation values agree.
			request.amount = Common.moneyTran(real_time_amount.getText().toString().trim(), 0);
			request.busiType="cardTransfer";
			NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW, QueryFeeAction.QueryFeeResponse.class, new DefaultRequestCallback() {

				@Override
				public void onSuccess(Context context, BaseResponse resp) {
					QueryFeeAction.QueryFeeResponse feeResponse = (QueryFeeAction.QueryFeeResponse)resp;
					feeAmount = feeResponse.fee;
					singleOrder();
				}

				@Override
				public void onError(Context context, String errorCode,
						String errorMsg, BaseResponse resp) {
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
	
	/**
	 * Sends the converted transfer amount plus the fee as amount, with transferAmount and fee kept
	 * separate. For example, a converted amount of 10000 and a fee of 300 send amount 10300,
	 * transferAmount 10000 and fee 300. Integer.parseInt throws NumberFormatException if either
	 * string is not integer text.
	 */
	private void singleOrder(){
		RealTimeTransferAction.RealRequest realRequest = new RealTimeTransferAction.RealRequest();
		
		int amout = Integer.parseInt(Common.moneyTran(real_time_amount.getText().toString().trim(), 0)) + Integer.parseInt(feeAmount);
		realRequest.amount = String.valueOf(amout);
		realRequest.transferAmount = Common.moneyTran(real_time_amount.getText().toString().trim(), 0);
		realRequest.userName = clearEtRealUsername.getText().toString().trim();
		realRequest.transferAccount = real_time_cardno.getText().toString().trim().replace(" ", "");
		realRequest.fee = feeAmount;
		// The employee field is set only when a casher is in the session; otherwise it is left
		// unset.
		Casher casher = SessionManager.getCasher();
		if (casher != null) {
			realRequest.employee = casher.getCasherIdNo();
		} 
		
		
		// Error and timeout handling is left to DefaultRequestCallback; only success moves on to
		// the confirmation screen.
		NetManager.requestServer(this, realRequest, NetManager.TIMEOUT.NORMAL, RealTimeTransferAction.RealResponse.class, new DefaultRequestCallback(){
			@Override
			public void onSuccess(Context context, BaseResponse resp) {
				RealTimeTransferAction.RealResponse real = (RealTimeTransferAction.RealResponse) resp;
				
				gotoOrderConfirm(real);
			}
			
			@Override
			public void onError(Context context, String errorCode,
					String errorMsg, BaseResponse resp) {
				super.onError(context, errorCode, errorMsg, resp);
			}

			@Override
			public void onTimeout(Context context) {
				super.onTimeout(context);
			}
		});
	}
	
	/**
	 * A LinkedHashMap keeps insertion order, so the confirmation screen gets its entries in this
	 * order: order id (under the phone_no label), card number without spaces, name, converted
	 * amount, fee. Every key is a localized resource string.
	 */
	private void gotoOrderConfirm(RealTimeTransferAction.RealResponse real) {
		Intent intent = new Intent(RealTimeTransferActivity.this, OrderConfirmActivity.class);
		Map<String, Object> hashMap = new LinkedHashMap<String, Object>();
		hashMap.put(getResources().getString(R.string.phone_no), real.orderId);
		hashMap.put(getResources().getString(R.string.real_time_order_card), String.valueOf(real_time_cardno.getText().toString().trim().replace(" ", "")));
		hashMap.put(getResources().getString(R.string.real_time_order_username), String.valueOf(clearEtRealUsername.getText().toString().trim()));
		hashMap.put(getResources().getString(R.string.receive_payment_amount), Common.moneyTran(real_time_amount.getText().toString().trim(), 0));
		hashMap.put(getResources().getString(R.string.real_time_order_fee), feeAmount);

		//设置数据
		SerializableMap map = new SerializableMap();
		map.setMap(hashMap);
		
		Bundle bundle = new Bundle();
		//将可序列化的map放入bundle对象中
		bundle.putSerializable("MAP", map); 
		// The map goes under the "MAP" key and the screen type under "optType" in the same intent.
		intent.putExtra("optType", "REAL");
		
		//将信息跳转到界面
		intent.putExtras(bundle);
		
		RealTimeTransferActivity.this.startActivity(intent);
	}
	
	/**
	 * 校验填写的内容
	 * @return boolean
	 */
	public boolean submitFromCheck() {		
		// Checks run in this order: card present; card 12 to 20 characters after removing spaces
		// and already verified; name present and passing both name checks; amount present and not
		// above 5000. The first failure shows its hint, clears isNext and returns false.
		String cardno = real_time_cardno.getText().toString().trim();
		boolean passed = false;
		if (!Common.hasValue(cardno)) {
			DialogUtil.showHint(RealTimeTransferActivity.this, getResources().getString(R.string.real_time_check_text_card));
			isNext = false;
		} else {
			cardno = cardno.replace(" ", "");
			if(cardno.length()<12 || cardno.length()>20 || !isCardNoError){
				DialogUtil.showHint(RealTimeTransferActivity.this, getResources().getString(R.string.real_time_check_text_card));
				isNext = false;
			} else {
				String realUsername = clearEtRealUsername.getText().toString().trim();
				if (!Common.hasValue(realUsername)) {
					DialogUtil.showHint(RealTimeTransferActivity.this, getResources().getString(R.string.real_time_check_text_username));
					isNext = false;
				} else {
					if(Common.checkName(realUsername) && Common.checkNameChese(realUsername)){
			            //校验金额
			            String amout = real_time_amount.getText().toString().trim();
			            if(!Common.hasValue(amout)){
			            	DialogUtil.showHint(RealTimeTransferActivity.this, getResources().getString(R.string.real_time_check_text_amount1));
			            	isNext = false;
			            } else {
			            	// When the amount starts or ends with a point, every point is removed
			            	// before parsing. For example, ".5" becomes "5" and "12." becomes
			            	// "12".
			            	if(amout.endsWith(".") || amout.indexOf(".") == 0 ){
			            		amout = amout.replace(".", "");
			            	}
			            	// The limit is compared with the amount as typed, before moneyTran
			            	// conversion: 5000 passes and 5000.01 fails.
			            	if(Double.parseDouble(amout) > 5000){
			            		DialogUtil.showHint(RealTimeTransferActivity.this, getResources().getString(R.string.real_time_check_text_amount2));
			            		isNext = false;
			            	} else {
			            		passed = true;
			            	}
			            }
					}else{
						DialogUtil.showHint(RealTimeTransferActivity.this, getResources().getString(R.string.real_time_check_text_username));
						isNext = false;
					}
			
				}
			}
			
		}
        return passed;
	}
	
	//切换界面使用
	
	public void textClickBankCards(View v) {
		hideImputManager();
		Intent intent = new Intent(RealTimeTransferActivity.this,BankLogoActivity.class);
		RealTimeTransferActivity.this.startActivity(intent);
	}
	
	/**
	 * Starts the swipe screen for a result with a TransactionInfo that allows IC cards and no
	 * reversal; onActivityResult sends the returned card data to verifyBankCard.
	 */
	public void btnClickCreditCard(View v) {
		hideImputManager();
		//使用刷卡获取用户卡号和ksn和音频卡号一致
		Intent intent = new Intent(this, BoxSwipeActivity.class);
		TransactionInfo ti = new TransactionInfo();
		ti.orderId = "122014062726708688";
		ti.supportICCard = true;
		ti.supportReversal = false;
		ti.transactionType = 2;//获取track没有Transaction_type?
		ti.title = getResources().getString(R.string.receive_goods_payment);
		ti.hint = getResources().getString(R.string.get_track_swipe_hint);
		intent.putExtra("TransactionInfo", ti);
		startActivityForResult(intent, BANKCARD_REQUEST);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		// The child screen's result is passed on as this screen's own result, whatever the request
		// code.
		setResult(resultCode, data);
		
		// The encrypted track data, KSN, device id and card number from the swipe screen form the
		// card-check request. onResume runs after this and clears isNext, so a successful check
		// moves focus to the name field instead of continuing to the fee query.
		if ((requestCode == BANKCARD_REQUEST) && (resultCode == RESULT_OK))
		{
				QueryBankCardAction.Request bankcardRequest = new QueryBankCardAction.Request();
				bankcardRequest.track2DataKsn = data.getStringExtra("encTrack2Ex");
				bankcardRequest.trackKsn = data.getStringExtra("trackKsn");
				bankcardRequest.boxId = data.getStringExtra("deviceId");
				bankcardRequest.account = data.getStringExtra("pan");
				
				this.verifyBankCard(bankcardRequest);
		}
		else if ((requestCode == BANKCARD_REQUEST) && ((resultCode == RESULT_CANCELED)    
				|| (resultCode == 1000)))
		{
			
			// On cancel or result code 1000, the description carried in the returned
			// TransactionInfo is shown if it has a value.
			TransactionInfo ti = data.getParcelableExtra("TransactionInfo");
			String desc = ti.resultDesc;
			if (Common.hasValue(desc))
			{
				showToast(desc);
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Both flags are cleared each time the screen comes back, so a card checked earlier must
		// be checked again before the next step can reach the fee query.
		isCardNoError = false;
		isNext = false;
		super.onResume();
	}
	
	private void verifyBankCard(QueryBankCardAction.Request bankcardRequest) {
		
		NetManager.requestServer(this, bankcardRequest, NetManager.TIMEOUT.NORMAL, QueryBankCardAction.Response.class, new DefaultRequestCallback(){
			@Override
			public void onSuccess(Context context, BaseResponse resp) {
			
				QueryBankCardAction.Response  respData = (QueryBankCardAction.Response)resp;
				// The field is rewritten with the server's account number, formatted by
				// Common.cardNoFormat; setText also fires the card field's text watcher.
				real_time_cardno.setText(Common.cardNoFormat(respData.account));
				isCardNoError = true;
				if(isNext)
					queryFee();
				else
					requestFocus(clearEtRealUsername);
			}
			@Override
			public void onError(Context context, String errorCode,
					String errorMsg, BaseResponse resp) {
				super.onError(context, errorCode, errorMsg, resp);
				// A failed check leaves the card unverified, so the next step will check the card
				// again.
				isCardNoError = false;
				isNext = false;
			}

			@Override
			public void onTimeout(Context context) {
				showToast(R.string.connect_timeout);
				isCardNoError = false;
				isNext = false;
			}
			
		});
	}
	
	/**
	 * Scratch result for setBtnEnable, recomputed on every call.
	 */
	private boolean strFlag=false;
	
	/**
	 * The card field gets spacing inserted as the user types, the amount field is passed through
	 * Common.checkMoneyFormat with 6, and any change in one of the three fields recomputes the
	 * button state.
	 */
	private void addTextChange(final EditText et) {
		et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	if(et==real_time_cardno) {
            		Common.fillBankcardSpace(s, et, count);
            	}
            }

            public void afterTextChanged(Editable s) {
            	if (et==real_time_amount) {
            		Common.checkMoneyFormat(et, s, 6);
            	}
            	setBtnEnable();
            }
	    });
	}
	
	/**
	 * The next button is enabled only while the card, name and amount fields all have values.
	 */
	private void setBtnEnable() {
		strFlag = false;
		if(Common.hasValue(real_time_cardno.getText().toString()) 
				&& Common.hasValue(clearEtRealUsername.getText().toString())
				&& Common.hasValue(real_time_amount.getText().toString())){
			strFlag = true;
		}
		
		if(strFlag){
			btnNextStep.setEnabled(true);
		}else{
			btnNextStep.setEnabled(false);
		}
	}
	
	public void hideImputManager() {
		// inputManager is only assigned in initEvent, so the null check covers screens that never
		// reached it.
		if (inputManager != null) 
			inputManager.hideSoftInputFromWindow(clearEtRealUsername.getWindowToken(), 0);
	}
	
	/**
	 * @param edit 获取焦点的edit对象
	 */
	private void requestFocus(EditText edit) {
		// Makes the field focusable, focuses it and forces the soft keyboard open, used after a
		// card check passes.
		final InputMethodManager inputManager = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		inputManager.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 商户已冻结，提示拨打客服电话
	 */
	public void freeze(){
		// The positive button dials the service number from resources and leaves the screen open;
		// the negative button closes it.
		DialogUtil.showConfirmDialog(this, R.string.home_merinfo_freeze_text, R.string.account_dial_phone1, R.string.cancel, new Runnable() {
			@Override
    	    public void run() {
				Common.giveACall(RealTimeTransferActivity.this, getResources().getString(R.string.umsPhoneNum));
			}
		}, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
	
	
	/**
	 * With a merchant id and state "2", audit status "2" shows the audit dialog and any other
	 * status shows the freeze dialog; any other state sets up the form. Without a merchant id,
	 * status "1" shows the audit dialog, "3" offers to reapply through MerchantOpenActivity, and
	 * any other status offers to open an account. Only the form branch calls initEvent, so the
	 * other branches never register the listeners.
	 */
	private void checkState() {
		
		//判断商户状态
		if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)) {
			//已开户
			if ("2".equals(SessionManager.getMerchantInfo().merchantState)) {
				//判断是不是审核不通过
				if (SessionManager.getMerchantInfo().merAuditStatus
						.equals("2")) {
					//不通过
					DialogUtil.showDialog(RealTimeTransferActivity.this,getResources().getString(R.string.home_merinfo_audit_text), new Runnable() {
							@Override
				            public void run() {
								finish();
							}
					});
				} else {
					freeze();
				}
			} else {
				//正常，初始化界面
				initEvent();
			}
		} else {
			//未开户
			if ("1".equals(SessionManager
					.getMerchantInfo().merAuditStatus)) {
				//审核中
				DialogUtil.showDialog(RealTimeTransferActivity.this,getResources().getString(R.string.home_merinfo_audit_text), new Runnable() {
					@Override
		            public void run() {
						finish();
					}
				});
			} else if ("3".equals(SessionManager
					.getMerchantInfo().merAuditStatus)) {
				DialogUtil.showConfirmDialog(RealTimeTransferActivity.this,R.string.merchant_open_notby, R.string.confirm, R.string.merchant_open_re_apply, new Runnable() {
					@Override
		            public void run() {
						finish();
					}
				}, new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(RealTimeTransferActivity.this,MerchantOpenActivity.class));
						finish();
					}
				});
			} else {
				//从未没有开通
				DialogUtil.showConfirmDialog(RealTimeTransferActivity.this,R.string.please_open_merchant_account, R.string.merchant_open, R.string.cancel, new Runnable() {
					@Override
		            public void run() {
						startActivity(new Intent(RealTimeTransferActivity.this,MerchantOpenActivity.class));
						finish();
					}
				}, new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		}
	}
	
	private void initEvent() {
		addTextChange(real_time_cardno);
		addTextChange(real_time_amount);
		addTextChange(clearEtRealUsername);
		// The button starts disabled until setBtnEnable sees all three fields filled.
		btnNextStep.setEnabled(false);
		// Any focus listener already on the card field is kept and called after the new one, so
		// losing focus starts a card check while the earlier listener still runs.
		final View.OnFocusChangeListener listener = real_time_cardno.getOnFocusChangeListener();
		real_time_cardno.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					//点击其他
					QueryBankCardAction.Request bankcardRequest = new QueryBankCardAction.Request();
					bankcardRequest.account = real_time_cardno.getText().toString().replace(" ", "");
					verifyBankCard(bankcardRequest);
				}
				
				if(listener!=null) {
					listener.onFocusChange(v, hasFocus);
				}
			}
		});
		
		inputManager = (InputMethodManager) clearEtRealUsername.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
