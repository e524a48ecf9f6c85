/*
 * Screen for paying an amount to a bank card. The user swipes a card or types its number, then
 * enters amount, receiver name and, unless a clerk is logged in, a 6-character value. Confirm
 * validates the fields and then chains server requests, each started from the previous one's
 * onSuccess. The clerk path runs fee, clerk order, initiate, then a prompt that finishes the
 * screen. The merchant path runs fee, order, pay with the encrypted value, then the voucher
 * screen. boxId, taken from the swipe result, is the only state carried from swipe to payment.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.dynamic.util.Common;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.NetManager.TIMEOUT;
import com.chinaums.mpos.app.SecurityManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.AvsMerchantInfo;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.AgentPayAction.AgentPayResponse;
import com.chinaums.mpos.net.action.AgentPayAction.AgentPayRquest;
import com.chinaums.mpos.net.action.AgentPayOrderAction.AgentPayOrderResponse;
import com.chinaums.mpos.net.action.AgentPayOrderAction.AgentPayOrderRquest;
import com.chinaums.mpos.net.action.ClerkAgentPayOrderAction.ClerkAgentPayOrderRequest;
import com.chinaums.mpos.net.action.ClerkAgentPayOrderAction.ClerkAgentPayOrderResponse;
import com.chinaums.mpos.net.action.InitiateAgnetPayAction.InitiateAgnetPayRequest;
import com.chinaums.mpos.net.action.InitiateAgnetPayAction.InitiateAgnetPayResponse;
import com.chinaums.mpos.net.action.ProvisionsAction.ProvisionsRequest;
import com.chinaums.mpos.net.action.ProvisionsAction.ProvisionsResponse;
import com.chinaums.mpos.net.action.QueryBankCardAction;
import com.chinaums.mpos.net.action.QueryFeeAction.QueryFeeRequest;
import com.chinaums.mpos.net.action.QueryFeeAction.QueryFeeResponse;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AgentPayActivity extends AutoOrientationActivity {
	/**
	 * Request code for the card swipe; onActivityResult matches on it.
	 */
	public final int BANKCARD_REQUEST = 0;
	@AbIocView(click = "btnClick", id = R.id.btn_negotiation_card)
	private Button btnNegotiationCard;

	@AbIocView(id = R.id.negotiation_cardno)
	private EditText negotiationCardNo;

	@AbIocView(id = R.id.negotiation_amount)
	private ClearEditText negotiationAmount;
	@AbIocView(click = "btnClick", id = R.id.negotiation_balance)
	private TextView negotiationBalance;
	@AbIocView(id = R.id.negotiation_receiver)
	private ClearEditText negotiationReceiver;

	@AbIocView(id = R.id.negotiation_merchant_id)
	private ClearEditText negotiationMerchantId;

	@AbIocView(click = "btnClick", id = R.id.negotiation_cards)
	private TextView negotiationCards;

	@AbIocView(click = "btnClick", id = R.id.negotiation_confirm)
	private Button negotiationConfirm;
	@AbIocView(id = R.id.empty_view)
	private TextView emptyView;
	@AbIocView(id = R.id.agentPayLine)
	private TextView agentPayLine;
	@AbIocView(id = R.id.input_container)
	private LinearLayout inputContainer;
	/**
	 * Stays empty unless a swipe result supplied a device id; it is sent with the merchant pay
	 * request.
	 */
	public String boxId = "";
	/**
	 * Read once when the instance is created. Non-null selects the clerk layout, the clerk request
	 * chain and the relaxed input check.
	 */
	public Casher clerk = SessionManager.getCasher();

	@Override
	protected void initActivity(int orietation) {
		// The layout goes in first because init and checkState read the view fields.
		setAbContentView(R.layout.activity_agent_pay);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init();
		checkState();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void checkState() {

		// Example: one entry with type "74", subtype "1" and state "1" gives canPayment true and
		// isFrozen false, so no dialog. The same entry with any other state shows the freeze
		// dialog. A null list, or no entry matching, leads to the message dialog that finishes the
		// screen.
		boolean isFrozen = false;
		boolean canPayment = false;
		List<AvsMerchantInfo> merlist = SessionManager.getMerchantInfo().avsMerchantList;
		if (merlist != null) {
			for (AvsMerchantInfo avsMerchantInfo : merlist) {
				if ("74".equals(avsMerchantInfo.merchantType) && "1".equals(avsMerchantInfo.appSubTypeId)) {
					canPayment = true;
					if (!"1".equals(avsMerchantInfo.merchantState)) {
						isFrozen = true;

					}
				}

			}
		}

		if (canPayment && isFrozen) {

			DialogUtil.showFreezeDialog(this);
		}
		else {
			// Reaching this branch means no matching entry is frozen. If still no entry matches,
			// closing the message finishes the activity.
			if (merlist != null) {
				for (AvsMerchantInfo avsMerchantInfo : merlist) {
					if ("74".equals(avsMerchantInfo.merchantType) && "1".equals(avsMerchantInfo.appSubTypeId)) {
						canPayment = true;

					}
				}
			}

			if (!canPayment) {
				DialogUtil.showDialog(this, getResources().getString(R.string.home_merinfo_negotiation), new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}

		}

	}

	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.negotiation_merchantPay);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

	}

	public void init() {
		// Clerk layout: hides the 6-character field and its line, gives the input container the
		// full screen width with weight 1.8, and shows emptyView.
		if (clerk != null) {
			negotiationConfirm.setText(R.string.agentPay_clerk);
			negotiationMerchantId.setVisibility(View.GONE);
			agentPayLine.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp;
			int displayWidth = this.getResources().getDisplayMetrics().widthPixels;
			lp = new LinearLayout.LayoutParams(displayWidth, 0, (float) 1.8);
			inputContainer.setLayoutParams(lp);
			emptyView.setVisibility(View.VISIBLE);
		}
		addTextChangeLinstener();
	}

	private void addTextChangeLinstener() {
		// Card and amount get the formatting watcher; receiver and the 6-character field get the
		// plain one. Both kinds recompute whether confirm is enabled after every change.
		addTextChange(negotiationCardNo);
		addTextChange(negotiationAmount);
		addTextChangeListener(negotiationReceiver, negotiationConfirm);
		addTextChangeListener(negotiationMerchantId, negotiationConfirm);

	}

	private boolean hasTextInput() {
		// A clerk never fills the 6-character field, so that field counts as filled whenever clerk
		// is set.
		return hasTextInput(negotiationCardNo) && hasTextInput(negotiationAmount) && hasTextInput(negotiationReceiver)
				&& (clerk != null ? true : hasTextInput(negotiationMerchantId));

	}

	private boolean hasTextInput(EditText edit) {
		// A null view counts as having no input.
		return edit != null && Common.hasValue(edit.getText().toString());
	}

	private void addTextChangeListener(final EditText edit, final Button btn) {
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (hasTextInput()) {
					btn.setEnabled(true);
				}
				else {
					btn.setEnabled(false);
				}
			}
		});
	}

	public void btnClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.btn_negotiation_card:
			intent = new Intent(this, BoxSwipeActivity.class);
			TransactionInfo ti = new TransactionInfo();

			// 假定订单号
			ti.orderId = "122014062726708688";
			// 是否支持IC卡
			ti.supportICCard = true;
			ti.supportReversal = false;
			ti.transactionType = 2;
			ti.title = this.getResources().getString(R.string.negotiation_merchantPay);
			ti.hint = this.getResources().getString(R.string.get_track_swipe_hint);
			// The swipe screen receives its settings under the "TransactionInfo" key; the result
			// comes back through onActivityResult with BANKCARD_REQUEST.
			intent.putExtra("TransactionInfo", ti);
			this.startActivityForResult(intent, BANKCARD_REQUEST);

			break;
		case R.id.negotiation_cards:
			intent = new Intent(this, BankLogoActivity.class);
			this.startActivity(intent);
			break;
		case R.id.negotiation_balance:
			MobclickAgent.onEvent(this, "syt_shfk_bfjye");
			queryBalance();
			break;
		case R.id.negotiation_confirm:
			// Checks run in this order, and only the first failure is shown as a toast. trim
			// removes only the ends, so the spaces inserted while typing count toward the
			// 12-character minimum: "1234 5678 90" has 10 digits but passes.
			String money = negotiationAmount.getText().toString().trim();
			String name = negotiationReceiver.getText().toString().trim();
			String cardNo = negotiationCardNo.getText().toString().trim();
			// Not trimmed, so a leading or trailing space counts toward the exact length of 6.
			String psw = negotiationMerchantId.getText().toString();
			if (cardNo == null || cardNo.length() == 0) {
				showToast(R.string.negotiation_cardNo_null);
			}
			else if (cardNo.length() < 12) {
				showToast(R.string.negotiation_cardNo_error);
			}
			else if (!com.chinaums.mpos.util.Common.checkName(name) || !com.chinaums.mpos.util.Common.checkNameChese(name)) {
				showToast(R.string.negotiation_name_error);
			}
			else if (!com.chinaums.mpos.util.Common.checkMoney(money)) {
				showToast(R.string.negotiation_money_error);
			}
			else if (clerk != null) {
				queryFeeClerk();
			}
			else if (psw == null || psw.length() != 6) {
				showToast(R.string.negotiation_psw_error);
			}
			else {
				MobclickAgent.onEvent(this, "syt_shfk_qrfk");
				queryFee();
			}
			break;
		case R.id.head_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * First step of the clerk chain. Its fee response feeds orderAgentPayClerk, and on failure the
	 * chain stops with DefaultRequestCallback's default handling.
	 */
	private void queryFeeClerk() {
		QueryFeeRequest qf = new QueryFeeRequest();
		qf.amount = com.chinaums.mpos.util.Common.moneyTran(negotiationAmount.getText().toString().trim(), 0);
		qf.busiType = "agentPay";
		NetManager.requestServer(this, qf, TIMEOUT.SLOW, QueryFeeResponse.class, new DefaultRequestCallback() {
			@Override
			public void onSuccess(Context context, BaseResponse resp) {
				QueryFeeResponse response = (QueryFeeResponse) resp;
				orderAgentPayClerk(response);

			}
		});
	}

	private void orderAgentPayClerk(final QueryFeeResponse response) {
		ClerkAgentPayOrderRequest ca = new ClerkAgentPayOrderRequest();
		ca.fee = response.fee;
		ca.amount = com.chinaums.mpos.util.Common.moneyTran(negotiationAmount.getText().toString().trim(), 0);
		// The card field holds the spaced display format, so spaces are removed before the number
		// is sent.
		ca.transferAccount = negotiationCardNo.getText().toString().replace(" ", "");
		ca.userName = negotiationReceiver.getText().toString();
		// clerk is non-null here because this chain starts only from the clerk branch of btnClick.
		ca.employee = clerk.getCasherIdNo();
		NetManager.requestServer(this, ca, TIMEOUT.SLOW, ClerkAgentPayOrderResponse.class, new DefaultRequestCallback() {
			@Override
			public void onSuccess(Context context, BaseResponse resp) {
				final ClerkAgentPayOrderResponse respData = (ClerkAgentPayOrderResponse) resp;
				initiateAgentPayClerk(respData);
			}
		});
	}

	private void initiateAgentPayClerk(final ClerkAgentPayOrderResponse response) {
		InitiateAgnetPayRequest ri = new InitiateAgnetPayRequest();
		ri.orderId = response.orderId;
		ri.employee = clerk.getCasherIdNo();
		// The initiation step uses the longest timeout. On success, confirming the prompt finishes
		// the screen.
		NetManager.requestServer(this, ri, TIMEOUT.VERY_SLOW, InitiateAgnetPayResponse.class, new DefaultRequestCallback() {
			@Override
			public void onSuccess(Context context, BaseResponse resp) {

				DialogUtil.showPromptDialogWithTitle(AgentPayActivity.this, R.string.agentPay_dialog_title,
						R.string.agentPay_dialog_content, R.string.organization_confirm, new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});

			}
		});
	}

	/**
	 * Merchant path: the order is created with the fee from queryFee, and its order id is then
	 * paid in payForOrder.
	 */
	private void orderAgentPay(QueryFeeResponse response) {
		AgentPayOrderRquest apo = new AgentPayOrderRquest();
		apo.fee = response.fee;
		apo.amount = com.chinaums.mpos.util.Common.moneyTran(negotiationAmount.getText().toString().trim(), 0);
		apo.transferAccount = negotiationCardNo.getText().toString().replace(" ", "");
		apo.userName = negotiationReceiver.getText().toString();
		NetManager.requestServer(this, apo, TIMEOUT.SLOW, AgentPayOrderResponse.class, new DefaultRequestCallback() {
			@Override
			public void onSuccess(Context context, BaseResponse resp) {
				AgentPayOrderResponse response = (AgentPayOrderResponse) resp;
				// The 6-character field is read and encrypted only once the order exists, so its
				// value at that moment is what gets paid with.
				String data = SecurityManager.encryptPayPassword(negotiationMerchantId.getText().toString());
				payForOrder(response, data);

			}
		});
	};

	/**
	 * First step of the merchant chain; it differs from queryFeeClerk only in the next step it
	 * calls.
	 */
	public void queryFee() {
		QueryFeeRequest qf = new QueryFeeRequest();
		qf.amount = com.chinaums.mpos.util.Common.moneyTran(negotiationAmount.getText().toString().trim(), 0);
		qf.busiType = "agentPay";
		NetManager.requestServer(this, qf, TIMEOUT.SLOW, QueryFeeResponse.class, new DefaultRequestCallback() {
			@Override
			public void onSuccess(Context context, BaseResponse resp) {
				QueryFeeResponse response = (QueryFeeResponse) resp;
				orderAgentPay(response);

			}
		});
	}

	/**
	 * Opens ProvisionsActivity with the returned amount under the "amount" extra.
	 */
	private void queryBalance() {
		ProvisionsRequest pr = new ProvisionsRequest();
		NetManager.requestServer(this, pr, TIMEOUT.SLOW, ProvisionsResponse.class, new DefaultRequestCallback() {
			@Override
			public void onSuccess(Context context, BaseResponse resp) {
				ProvisionsResponse response = (ProvisionsResponse) resp;
				Intent intent = new Intent(AgentPayActivity.this, ProvisionsActivity.class);
				intent.putExtra("amount", response.amount);
				startActivity(intent);
			}

		});
	}

	private void payForOrder(final AgentPayOrderResponse response, String data) {
		AgentPayRquest ap = new AgentPayRquest();
		ap.orderId = response.orderId;
		ap.saleType = "5";
		ap.currencyCode = "156";
		ap.personIdData = data;
		// Empty when the card number was typed rather than swiped.
		ap.boxId = boxId;
		NetManager.requestServer(this, ap, TIMEOUT.VERY_SLOW, AgentPayResponse.class, new DefaultRequestCallback() {

			@Override
			public void onSuccess(Context context, BaseResponse resp) {

				// The voucher screen receives the order id, the pay response and VoucherType 2,
				// and this screen finishes once the voucher is started.
				TransactionInfo info = new TransactionInfo();
				info.orderId = response.orderId;
				info.payResponse = (AgentPayResponse) resp;
				info.VoucherType = 2;
				info.title = getResources().getString(R.string.negotiation_merchantPay);
				Intent intent = new Intent(AgentPayActivity.this, ElectricVoucherActivity.class);
				intent.putExtra("TransactionInfo", info);
				startActivity(intent);
				finish();
			}

			@Override
			public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
				super.onError(context, errorCode, errorMsg, resp);
			}

			@Override
			public void onTimeout(Context context) {
				super.onTimeout(context);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its request code, is passed on unchanged as this activity's own
		// result.
		setResult(resultCode, data);

		if (requestCode == BANKCARD_REQUEST && resultCode == RESULT_OK) {

			QueryBankCardAction.Request qbr = new QueryBankCardAction.Request();
			// The swipe screen returns the encrypted track data, KSN, device id and card number as
			// extras, and the device id is kept in boxId for the later pay request.
			qbr.track2DataKsn = data.getStringExtra("encTrack2Ex");
			qbr.trackKsn = data.getStringExtra("trackKsn");
			qbr.boxId = data.getStringExtra("deviceId");
			qbr.account = data.getStringExtra("pan");
			boxId = qbr.boxId;

			verifyBankCard(qbr);

		}
		else if ((requestCode == BANKCARD_REQUEST && resultCode == RESULT_CANCELED)
				|| (requestCode == BANKCARD_REQUEST && resultCode == 1000)) {

			// On cancel or result code 1000, the swipe screen's TransactionInfo is read and its
			// resultDesc is shown as a toast, but only when it is non-empty.
			TransactionInfo ti = data.getParcelableExtra("TransactionInfo");
			String desc = ti.resultDesc;
			if (com.chinaums.mpos.util.Common.hasValue(desc)) {
				showToast(desc);
			}
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	private void verifyBankCard(QueryBankCardAction.Request bankcardRequest) {

		NetManager.requestServer(this, bankcardRequest, TIMEOUT.NORMAL, com.chinaums.mpos.net.action.QueryBankCardAction.Response.class,
				new DefaultRequestCallback() {

					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						final com.chinaums.mpos.net.action.QueryBankCardAction.Response respData = (com.chinaums.mpos.net.action.QueryBankCardAction.Response) resp;

						// Setting the formatted number fires the card field's watcher, which
						// updates confirm's enabled state. Focus then moves to the receiver field.
						negotiationCardNo.setText(com.chinaums.mpos.util.Common.cardNoFormat(respData.account));
						negotiationReceiver.requestFocus();

					}

					@Override
					public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
						super.onError(context, errorCode, errorMsg, resp);
					}

					@Override
					public void onTimeout(Context context) {
						// A timeout shows only a toast instead of the default timeout handling.
						showToast(R.string.connect_timeout);

					}
				});

	}

	/**
	 * Card input is spaced while it is typed, in onTextChanged. Amount input is checked after the
	 * change with a limit argument of 7. After either, confirm is enabled only if hasTextInput is
	 * true.
	 */
	private void addTextChange(final EditText et) {
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et == negotiationCardNo) {
					com.chinaums.mpos.util.Common.fillBankcardSpace(s, et, count);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et == negotiationAmount) {
					com.chinaums.mpos.util.Common.checkMoneyFormat(et, s, 7);
				}
				if (hasTextInput()) {
					negotiationConfirm.setEnabled(true);
				}
				else {
					negotiationConfirm.setEnabled(false);
				}
			}
		});
	}
}
