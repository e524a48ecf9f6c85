/*
 * Collects a card number, recipient name, subsidy amount and, when no single cashier is in
 * session, a 6-character password, then pays through a chain of server calls: fee query, order
 * creation, then either an initiate request (single cashier) or a pay request carrying the
 * encrypted password. The card field can instead be filled by swiping on BoxSwipeActivity; its
 * result comes back through onActivityResult, is checked by the server, fills the card field and
 * stores boxId for the later pay request. The `clerk` field, read once when the activity is
 * created, decides both the layout and which branch the order response takes. Text watchers on
 * every input recompute hasTextInput after each edit to enable or disable the confirm button.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.AgriculturalPaymentOrderAction;
import com.chinaums.mpos.net.action.AgriculturalPaymentPayAction;
import com.chinaums.mpos.net.action.InitiateAgnetPayAction;
import com.chinaums.mpos.net.action.InitiateAgriculturalPaymentAction;
import com.chinaums.mpos.net.action.ProvisionsAction;
import com.chinaums.mpos.net.action.QueryBankCardAction;
import com.chinaums.mpos.net.action.QueryFeeAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

/**
 * 农业补助付款
 */
public class AgriculturalPaymentActivity extends AutoOrientationActivity {
	/**
	 * Shown only in single-cashier mode, where init makes it visible next to the resized input
	 * container.
	 */
	@AbIocView(id = R.id.empty_view)
	private TextView emptyView;// 单柜员和多柜员切换view
	@AbIocView(id = R.id.input_container)
	private LinearLayout inputContainer;// 输入部分的容器
	/**
	 * The click attribute names btnClick, which picks the action by comparing the view id in its
	 * switch.
	 */
	@AbIocView(click = "btnClick", id = R.id.agriculturalPayment_confirm)
	private Button agriculturalPaymentConfirm;// 确认按钮
	@AbIocView(id = R.id.agriculturalPayment_amount)
	private ClearEditText agriculturalPaymentAmount;// 补助金额
	@AbIocView(id = R.id.agriculturalPayment_receiver)
	private ClearEditText agriculturalPaymentCeceiver;// 领取人姓名
	@AbIocView(id = R.id.agriculturalPayment_cardno)
	private EditText agriculturalPaymentCardNo;// 银行卡号
	@AbIocView(click = "btnClick", id = R.id.agriculturalPayment_cards)
	private TextView agriculturalPaymentCards;// 本单位已开通支持银行卡
	@AbIocView(click = "btnClick", id = R.id.agriculturalPayment_currentAmount)
	private TextView agriculturalPaymentCurrentAmount;// 查询当前余额
	@AbIocView(id = R.id.agriculturalPayment_merchant_id)
	private ClearEditText agriculturalPaymentMerchantId;// 商户登录密码
	@AbIocView(id = R.id.agriculturalPaymentLine)
	private TextView agriculturalPaymentLine;// 登录密码上面的横线
	@AbIocView(click = "btnClick", id = R.id.btn_agriculturalPayment_card)
	private Button btn_agriculturalPaymentCard;// 银行卡按钮
	/**
	 * Stays empty until a successful swipe copies the "deviceId" extra into it;
	 * payAgriculturalPayment sends whatever value it holds at that time.
	 */
	public String boxId = "";
	// 判断是否是单柜员，如果不为null，是单柜员
	public Casher clerk = SessionManager.getCasher();
	// 银行卡请求码
	public final int BANKCARD_REQUEST = 0;

	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.activity_agricultural_payment);
		// Called after the layout is set because it changes the visibility and layout params of
		// views from that layout.
		init();
	}

	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.agricultural_payment);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	public void init() {
		// 默认隐藏软键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 将登录密码和横线隐藏
		if (clerk != null) {
			agriculturalPaymentConfirm.setText(R.string.agentPay_clerk);
			agriculturalPaymentMerchantId.setVisibility(View.GONE);
			agriculturalPaymentLine.setVisibility(View.GONE);
			int winWidth = getResources().getDisplayMetrics().widthPixels;

			// A height of 0 with weight 1.8 lets the parent's weight split size the input
			// container against the empty view, which becomes visible in the next step.
			ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(winWidth, 0,
					(float) 1.8);
			inputContainer.setLayoutParams(lp);
			emptyView.setVisibility(View.VISIBLE);
		}
		addTextChangeLinstener();// 监听输入
	}

	/** 监听输入 */
	private void addTextChangeLinstener() {
		// Card number and amount use addTextChange, which also formats their text. Name and
		// password use the plain watcher. All four recheck hasTextInput, so the button follows
		// every field.
		addTextChange(agriculturalPaymentCardNo);// 银行卡号
		addTextChange(agriculturalPaymentAmount);// 补助金额
		addTextChangeListener(agriculturalPaymentCeceiver,
				agriculturalPaymentConfirm);// 领取人姓名
		addTextChangeListener(agriculturalPaymentMerchantId,
				agriculturalPaymentConfirm);// 商户登录密码
	}

	/** 如果所有文本框有字符的话，返回true */
	private boolean hasTextInput() {
		// The password is only required when clerk is null. Example: clerk set, with card, name
		// and amount filled and password empty, gives true.
		return (hasTextInput(agriculturalPaymentCardNo)
				&& hasTextInput(agriculturalPaymentCeceiver)
				&& hasTextInput(agriculturalPaymentAmount) && (clerk != null || hasTextInput(agriculturalPaymentMerchantId)));
	}

	/** 判断文本框是否为空或者大于0 */
	private boolean hasTextInput(EditText edit) {
		// Uses the raw length, so text made only of spaces counts as input here; btnClick trims
		// and validates afterwards.
		return edit != null && edit.getText().toString().length() > 0;
	}

	/** 用于各个控件的监听，以便在按钮上进行设置 */
	private void addTextChangeListener(final EditText edit, final Button btn) {
		edit.addTextChangedListener(new TextWatcher() {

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
				// 有字符,按钮可用
				if (hasTextInput()) {
					btn.setEnabled(true);
				} else {
					btn.setEnabled(false);
				}
			}
		});
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.agriculturalPayment_currentAmount:// 查询当前余额
			queryBalance();
			break;
		case R.id.agriculturalPayment_cards:// 本单位已开通支持银行卡
			Intent intent = new Intent(AgriculturalPaymentActivity.this,
					BankLogoActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_agriculturalPayment_card:// 银行卡

			Intent intent2 = new Intent(AgriculturalPaymentActivity.this,
					BoxSwipeActivity.class);
			TransactionInfo ti = new TransactionInfo();
			ti.orderId = "122014062726708688";
			ti.supportICCard = true;
			ti.supportReversal = false;
			ti.transactionType = 2;
			ti.title = getResources().getString(R.string.agricultural_payment);
			ti.hint = getResources().getString(R.string.get_track_swipe_hint);
			intent2.putExtra("TransactionInfo", ti);
			// The swipe result is handled in onActivityResult under BANKCARD_REQUEST.
			startActivityForResult(intent2, BANKCARD_REQUEST);
			break;
		case R.id.agriculturalPayment_confirm:// 立即领取
			// 获取所有的输入项
			String money = agriculturalPaymentAmount.getText().toString()
					.trim();
			String name = agriculturalPaymentCeceiver.getText().toString()
					.trim();
			// Spaces are removed so display spacing does not count toward the 12-character minimum
			// checked below.
			String cardNo = agriculturalPaymentCardNo.getText().toString()
					.replace(" ", "");
			String psw = agriculturalPaymentMerchantId.getText().toString();
			// 对所有输入项进行校验
			if (cardNo == null || cardNo.length() == 0) {// 卡号
				showToast(R.string.negotiation_cardNo_null);
			} else if (cardNo.length() < 12) {
				showToast(R.string.negotiation_cardNo_error);
			} else if (!Common.checkName(name)) {// 领取人姓名
				showToast(R.string.negotiation_name_error);
			} else if (!Common.checkNameChese(name)) {// 领取人姓名
				showToast(R.string.negotiation_name_error);
			} else if (!Common.checkMoney(money)) {// 补助金额
				showToast(R.string.negotiation_money_error);
			} else if (clerk == null && (psw == null || psw.length() != 6)) {// 请输入登录密码
				showToast(R.string.negotiation_psw_error);
			} else {//确认
				MobclickAgent.onEvent(this, "syt_ncpfk_qr");// 友盟统计
				// 订单请求参数初始化
				AgriculturalPaymentOrderAction.AgriculturalPaymentOrderRequest agriculturalPaymentOrderRequest = new AgriculturalPaymentOrderAction.AgriculturalPaymentOrderRequest();
				agriculturalPaymentOrderRequest.amount = Common.moneyTran(
						money, 0);// 金额
				agriculturalPaymentOrderRequest.userIdNum = psw;// 登录密码
				agriculturalPaymentOrderRequest.userName = name;// 领取人姓名
				agriculturalPaymentOrderRequest.transferAccount = cardNo;// 卡号
				// No order is sent yet. The fee is fetched first, and the order request only goes
				// out from that call's success callback.
				queryFee(agriculturalPaymentOrderRequest);
			}
			break;

		case R.id.head_back:
			finish();
			break;
		}
	}

	// 获取费用
	public void queryFee(
			final AgriculturalPaymentOrderAction.AgriculturalPaymentOrderRequest agriculturalPaymentOrderRequest) {
		QueryFeeAction.QueryFeeRequest request = new QueryFeeAction.QueryFeeRequest();
		// The amount is read again from the field and converted the same way as in btnClick, not
		// taken from the order request.
		request.amount = Common.moneyTran(
				agriculturalPaymentAmount.getText().toString().trim(), 0);
		request.busiType = "agentPay";
		// Only onSuccess is overridden. Any other outcome is left to DefaultRequestCallback, and
		// the chain stops there.
		NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW,
				QueryFeeAction.QueryFeeResponse.class, new DefaultRequestCallback() {
					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						QueryFeeAction.QueryFeeResponse response = (QueryFeeAction.QueryFeeResponse) resp;
						// Fills in the fee on the request object built in btnClick before it is
						// sent as the order.
						agriculturalPaymentOrderRequest.fee = response.fee;
						orderAgriculturalPayment(agriculturalPaymentOrderRequest);
					}
				});
	}

	// 订单请求
	private void orderAgriculturalPayment(
			AgriculturalPaymentOrderAction.AgriculturalPaymentOrderRequest request) {
		NetManager
				.requestServer(this, request, NetManager.TIMEOUT.SLOW,
						AgriculturalPaymentOrderAction.AgriculturalPaymentOrderResponse.class,
						new DefaultRequestCallback() {
							@Override
							public void onSuccess(Context context,
									BaseResponse resp) {
								AgriculturalPaymentOrderAction.AgriculturalPaymentOrderResponse response = (AgriculturalPaymentOrderAction.AgriculturalPaymentOrderResponse) resp;
								// The password is read from the field again at this point and
								// encrypted before it is passed to the pay step, so the raw text
								// is never put on the pay request.
								if (clerk != null) {// 是单柜员
									initiateAgriculturalPayment(response);// 单柜员提交付款请求
								} else {
									String password = com.chinaums.mpos.app.SecurityManager
											.encryptPayPassword(agriculturalPaymentMerchantId
													.getText().toString());
									payAgriculturalPayment(response,password);// 多柜员付款
								}
							}
						});
	}

	/** 单柜员流程，提交付款请求, 并显示提示消息框 */
	private void initiateAgriculturalPayment(
			AgriculturalPaymentOrderAction.AgriculturalPaymentOrderResponse response) {
		InitiateAgriculturalPaymentAction.InitiateAgriculturalPaymentRequest request = new InitiateAgriculturalPaymentAction.InitiateAgriculturalPaymentRequest();
		request.orderId = response.orderId;// 订单号
		// Uses a VERY_SLOW timeout and parses the reply as InitiateAgnetPayResponse. Success only
		// shows a dialog whose confirm action closes this screen.
		NetManager.requestServer(this, request, NetManager.TIMEOUT.VERY_SLOW,
				InitiateAgnetPayAction.InitiateAgnetPayResponse.class, new DefaultRequestCallback() {
					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						DialogUtil.showPromptDialogWithTitle(
								AgriculturalPaymentActivity.this,
								R.string.agentPay_dialog_title,
								R.string.agentPay_dialog_content,
								R.string.organization_confirm, new Runnable() {
									@Override
									public void run() {
										finish();
									}
								});
					}

				});
	}

	/**
	 * Multi-cashier pay step. It sends the order id from the order response, the encrypted
	 * password and the boxId from the last successful swipe.
	 */
	private void payAgriculturalPayment(
			AgriculturalPaymentOrderAction.AgriculturalPaymentOrderResponse response, String password) {
		AgriculturalPaymentPayAction.AgriculturalPaymentPayRequest request = new AgriculturalPaymentPayAction.AgriculturalPaymentPayRequest();
		request.orderId = response.orderId;// 订单号
		request.saleType = "5";
		request.personIdData = password;// 加密后的登录密码
		request.boxId = boxId;
		NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW,
				AgriculturalPaymentPayAction.AgriculturalPaymentPayResponse.class,
				new DefaultRequestCallback() {
					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						AgriculturalPaymentPayAction.AgriculturalPaymentPayResponse response = (AgriculturalPaymentPayAction.AgriculturalPaymentPayResponse) resp;
						/* 启动凭条 */
						TransactionInfo info = new TransactionInfo();
						info.orderId = response.orderId;
						// 交易凭证响应bean
						info.payResponse = response;
						info.VoucherType = 7;
						info.title = getResources().getString(
								R.string.agricultural_payment);

						Intent intent = new Intent(
								AgriculturalPaymentActivity.this,
								ElectricVoucherActivity.class);
						intent.putExtra("TransactionInfo", info);
						startActivity(intent);
						finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the swipe screen's result code and data on as this activity's own result before
		// handling it.
		super.setResult(resultCode, data);
		// 用户刷卡
		if (requestCode == BANKCARD_REQUEST && resultCode == RESULT_OK) {
			QueryBankCardAction.Request bankcardRequest = new QueryBankCardAction.Request();
			bankcardRequest.track2DataKsn = data
					.getStringExtra("encTrack2Ex");// 得到刷卡数据
			bankcardRequest.trackKsn = data.getStringExtra("trackKsn");// 得到二磁道密钥
			bankcardRequest.boxId = data.getStringExtra("deviceId");// deviceId
			bankcardRequest.account = data.getStringExtra("pan");// 获取卡号
			boxId = bankcardRequest.boxId;
			// 验证服务器的银行卡
			verifyBankCard(bankcardRequest);
		} else if (requestCode == BANKCARD_REQUEST
				&& resultCode == RESULT_CANCELED
				|| requestCode == BANKCARD_REQUEST && resultCode == 1000) {
			// On cancel or result code 1000, the TransactionInfo returned by the swipe screen may
			// carry a description, which is shown only when it has a value.
			TransactionInfo ti = (TransactionInfo) data
					.getParcelableExtra("TransactionInfo");
			String desc = ti.resultDesc;
			if (Common.hasValue(desc)) {
				showToast(desc);
			}
		}
	}

	private void verifyBankCard(QueryBankCardAction.Request bankcardRequest) {
		NetManager.requestServer(this, bankcardRequest, NetManager.TIMEOUT.NORMAL,
				QueryBankCardAction.Response.class,
				new DefaultRequestCallback() {

					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						QueryBankCardAction.Response respData = (QueryBankCardAction.Response) resp;
						// Setting the text fires the card watchers, so spacing is applied and the
						// confirm button state is rechecked. Focus then moves on to the name
						// field.
						agriculturalPaymentCardNo.setText(Common
								.cardNoFormat(respData.account));
						agriculturalPaymentCeceiver.requestFocus();// 焦点获取到姓名
					}

					@Override
					public void onError(Context context, String errorCode,
							String errorMsg, BaseResponse resp) {
						super.onError(context, errorCode, errorMsg, resp);
					}

					@Override
					public void onTimeout(Context context) {
						// On timeout this shows its own toast instead of the default handling;
						// errors fall back to the default handling.
						showToast(R.string.connect_timeout);
					}
				});
	}

	/** 查询当前余额 */
	private void queryBalance() {
		// 初始化请求参数

		ProvisionsAction.ProvisionsRequest request = new ProvisionsAction.ProvisionsRequest();
		request.msgType = "11000537";

		NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW,
				ProvisionsAction.ProvisionsResponse.class, new DefaultRequestCallback() {

					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						ProvisionsAction.ProvisionsResponse response = (ProvisionsAction.ProvisionsResponse) resp;
						// Opens ProvisionsActivity with the balance from the response, plus string
						// resource ids for its title and two prompts.
						Intent intent = new Intent(
								AgriculturalPaymentActivity.this,
								ProvisionsActivity.class);
						intent.putExtra("amount", response.amount);// 余额
						intent.putExtra("title", R.string.amount_recharge_money);
						intent.putExtra("prompt1",
								R.string.agricultural_prompt1);
						intent.putExtra("prompt2",
								R.string.agricultural_prompt2);
						startActivity(intent);
					}

				});

	}

	/**
	 * The same watcher serves both fields it is attached to: card spacing runs during the change,
	 * amount formatting after it, and then the confirm button is enabled or disabled.
	 */
	private void addTextChange(final EditText et) {
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (et == agriculturalPaymentCardNo) {
					Common.fillBankcardSpace(s, et, count);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 金额限定格式
				if (et == agriculturalPaymentAmount) {
					// Reformats the amount on every edit, passing a limit of 7 to
					// checkMoneyFormat.
					Common.checkMoneyFormat(et, s, 7);
				}
				if (hasTextInput()) {
					agriculturalPaymentConfirm.setEnabled(true);
				} else {
					agriculturalPaymentConfirm.setEnabled(false);
				}

			}
		});
	}

}
