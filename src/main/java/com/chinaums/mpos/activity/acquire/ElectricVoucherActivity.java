/*
 * Shows the electronic sales slip screen after a card transaction and speaks an optional voice
 * message while the slip data loads. The activity reads a TransactionInfo from its intent, fills
 * the header by voucher type, then queries the order from the server and renders the returned
 * remark items as label/value rows, in one column or in two columns on pads. The speech and the
 * query run at the same time, and canShowConfirmDialog and loadingState decide which of them
 * closes the loading dialog or raises the retry dialog. The sign button opens one of two signature
 * screens, and a successful result from there is passed back to the caller.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.activity.qmf.QmfTransactionsActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.SaleSlipResult;
import com.chinaums.mpos.model.SignRemarkInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.OrderInquiryAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DeviceUtil;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ElectricVoucherActivity extends AutoOrientationActivity {
	/** 请求码：电子签名-发送 */
	public static final int ELECTRIC_VOUCHER_SIGN_SEND_REQUEST = 1 << 12;

	@AbIocView(click = "btnClick", id = R.id.btn_singnature)
	private Button mBtnSinature;
	@AbIocView(id = R.id.yhksk_accout)
	private TextView mTvAccount;

	@AbIocView(click = "onBtnBack", id = R.id.head_back)
	private ImageView headBack;

	@AbIocView(id = R.id.head_title)
	private TextView headTitle;

	@AbIocView(id = R.id.voucher_title)
	private ImageView voucherTitle;

	@AbIocView(id = R.id.voucher_title_text)
	private TextView voucherTitleText;

	@AbIocView(id = R.id.text_prompt)
	private TextView textPrompt;

	@AbIocView(id = R.id.ll_content)
	private LinearLayout llContent;

	@AbIocView(id = R.id.ll_basic_data)
	private LinearLayout mLLBaicData;

	@AbIocView(id = R.id.ll_basic_data_left)
	private LinearLayout mPadLLBaicDataLeft;

	@AbIocView(id = R.id.ll_basic_data_right)
	private LinearLayout mPadLLBaicDataRight;

	@AbIocView(id = R.id.pad_ll_basic_data)
	private LinearLayout mPadLLBaicData;

	@AbIocView(id = R.id.unit)
	private TextView unit;

	@AbIocView(id = R.id.transaction_result)
	private LinearLayout transactionResult;

	@AbIocView(id = R.id.transaction_cancel_accout)
	private TextView transactionCancelAccout;

	@AbIocView(id = R.id.transaction_cancel_result)
	private LinearLayout transactionCancelResult;

	/**
	 * Remark items kept for display; putEleVouData appends to this same list and returns it.
	 */
	private List<SignRemarkInfo> evData = new ArrayList<SignRemarkInfo>();
	public List<String> paperSalesSlipDetails;
	/**
	 * Set from the inquiry response; the value "1" sends the sign button to the message screen
	 * instead of the signature pad.
	 */
	public String hasSignPic = "";
	private TransactionInfo ti;
    public static final int RESULT_DEVICE_SET = 154;

	@Override
	protected void initActivity(int orientation) {
		setContentView(R.layout.activity_electric_voucher);
		// The intent must carry a TransactionInfo; later code reads ti without null checks, except
		// onKeyDown.
		ti = (TransactionInfo) getIntent().getParcelableExtra("TransactionInfo");
		orderState = getIntent().getStringExtra("orderState");

		// The header back button is only kept for reprints, which matches onKeyDown swallowing the
		// back key in every other case.
		if (!ti.isReprint) {
			headBack.setVisibility(View.GONE);
		}
		init(ti);

		// When there is no voice text, the flag is set before the query starts, so the query
		// callback itself closes the loading dialog or shows the retry dialog.
		if (ti.payResponse!=null && ti.payResponse.voiceWord!=null && Common.hasValue(ti.payResponse.voiceWord)) {// 如果后端返回的有播报数据
			startTTS(ti.payResponse.voiceWord);
		} else {// 否则后端没返回播报数据,控制弹对话框
			canShowConfirmDialog = true;
		}

		DialogUtil.showLoading(this, R.string.connectInternet, false);
		queryOrder(ti.orderId);

	}

	/**
	 * String resource id used as the message of the retry dialogs; init sets it before any dialog
	 * can appear.
	 */
	private int content;
	private SpeechSynthesizer speechSynthesizer;
	private Handler uiHandler;

	/**
	 * 启动TTS
	 */
	private void startTTS(final String words){
		//创建实例
		speechSynthesizer = new SpeechSynthesizer(
				getApplicationContext(), "holder", new NewSpeechSynthesizerListener());
		// The synthesizer credentials come from the application's manifest meta-data; if the
		// package lookup fails, the flag is set and speech is skipped, so the query callback
		// handles the dialogs alone.
		ApplicationInfo info;
		try {
			info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			speechSynthesizer.setApiKey(info.metaData.getString("com.baidu.apiKey"),info.metaData.getString("com.baidu.secretKey"));
		} catch (PackageManager.NameNotFoundException e) {
			canShowConfirmDialog = true;
			MobclickAgent.reportError(this, e.getMessage());
			e.printStackTrace();
			return;
		}
		speechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		//音量控制
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Handler on the main looper; it receives both postSpeechDone's runnable and the MSG_TYPE
		// messages that speechFinish sends, so all dialog work runs on the UI thread.
		uiHandler = new Handler(ElectricVoucherActivity.this.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// TTS运行完毕
				lisenerAction(msg.obj);
			}
		};
		// speak() runs on a worker thread, and setParams must come before it. A non-zero result is
		// logged and handled like a finished speech.
		new Thread(new Runnable() {
			@Override
			public void run() {
				setParams();
				int result = speechSynthesizer.speak(words);
				if (result != 0) {
					MyLog.d("开始合成器失败：" + errorCodeAndDescription(result));
					postSpeechDone();
				}
			}
		}).start();
	}
	/**
	 * 根据语音播报结束时的加载状态处理对话框
	 *
	 * @param obj
	 */
	private void lisenerAction(Object obj) {
		// msg.obj is always one of the MSG_TYPE values set in speechFinish; each case first
		// dismisses the loading dialog that initActivity or a retry opened.
		switch ((MSG_TYPE) obj) {
			case MSG_CANCELLOADING:
				// 成功啦，就取消showloading吧
				DialogUtil.cancelLoading();
				break;
			case MSG_SHOWDIALOG_E:
				// 就取消showloading，弹错误框吧
				DialogUtil.cancelLoading();
				loadError();
				break;
			case MSG_SHOWDIALOG_T:
				// 就取消showloading，弹超时框吧
				DialogUtil.cancelLoading();
				loadTimeout();
				break;
		}
	}

	/**
	 * Receives synthesizer callbacks; only a finished speech and an error matter, and both go
	 * through postSpeechDone, the rest only log.
	 */
	class NewSpeechSynthesizerListener implements SpeechSynthesizerListener {

		@Override
		public void onStartWorking(SpeechSynthesizer synthesizer) {
			MyLog.d("开始工作，请等待数据...");
		}

		@Override
		public void onSpeechStart(SpeechSynthesizer synthesizer) {
			MyLog.d("朗读开始");
		}

		@Override
		public void onSpeechResume(SpeechSynthesizer synthesizer) {
			MyLog.d("朗读继续");
		}

		@Override
		public void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int progress) {
		}

		@Override
		public void onSpeechPause(SpeechSynthesizer synthesizer) {
			MyLog.d("朗读已暂停");
		}

		@Override
		public void onSpeechFinish(SpeechSynthesizer synthesizer) {
			MyLog.d("朗读已停止");
			postSpeechDone();
		}

		@Override
		public void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] audioData, boolean atEnd) {
			MyLog.d("新的音频数据：" + audioData.length + (atEnd ? "(end)" : ""));
		}

		@Override
		public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
			MyLog.d("发生错误：" + error.errorDescription + "(" + error.errorCode + ")");
			postSpeechDone();
		}

		@Override
		public void onCancel(SpeechSynthesizer synthesizer) {
			MyLog.d("已取消");
		}

		@Override
		public void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress) {
		}

	}
	/**
	 * Called on the worker thread just before speak, so every sentence uses these voice, speed,
	 * format and language settings.
	 */
	private void setParams(){
		//设置合成的参数
		speechSynthesizer.setParam("per", "0");// 设置发声的人声音
		speechSynthesizer.setParam("vol", "5");// 设置合成音量
		speechSynthesizer.setParam("spd", "5");// 设置朗读语速
		speechSynthesizer.setParam("pit", "5");// 设置合成音调

		speechSynthesizer.setParam("aue", "1");// 音频格式
		speechSynthesizer.setParam("rate", "4");// 采样率


		speechSynthesizer.setParam("lan", "ZH");// 合成语言

		speechSynthesizer.setParam("num", "0");// 数字发音方式

		speechSynthesizer.setParam("en", "0");// 英文发音方式

		speechSynthesizer.setParam("puc", "0");// 标点停顿方式

		speechSynthesizer.setParam("bcg", "0");// 背景音

		speechSynthesizer.setParam("sty", "0");// 合成语气

		speechSynthesizer.setParam("ter", "0");// 合成语调
	}

	/**
	 * Builds log text such as "<description>(code)" from the synthesizer's own error table.
	 */
	private String errorCodeAndDescription(int errorCode) {
		String description = SpeechError.errorDescription(errorCode);
		return description + "(" + errorCode + ")";
	}

	/**
	 * Once speech ends, the flag is raised so that a query result arriving later handles its own
	 * dialog, and speechFinish handles a result that has already arrived.
	 */
	private void postSpeechDone() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				canShowConfirmDialog = true;
				speechFinish();
			}
		});
	}

	/**
	 * 停止语音播报时调
	 */
	private void speechFinish(){
		// Dispatches on the query result stored while speech was running: SUCCESS only dismisses
		// loading, ERROR and TIMEOUT show the matching retry dialog, and LOADING does nothing
		// because the query callback will act itself now that the flag is set.
		Message msg = new Message();
		switch (loadingState) {
			case SUCCESS:
				msg.obj = MSG_TYPE.MSG_CANCELLOADING;
				uiHandler.sendMessage(msg);
				break;
			case ERROR:
				msg.obj = MSG_TYPE.MSG_SHOWDIALOG_E;
				uiHandler.sendMessage(msg);
				break;
			case TIMEOUT:
				msg.obj = MSG_TYPE.MSG_SHOWDIALOG_T;
				uiHandler.sendMessage(msg);
				break;
			case LOADING:
				break;
		}
		// Reset so that a later speechFinish cannot replay an old result.
		loadingState=STATE.LOADING;
	}
	/**
	 * Message kinds sent from speechFinish to lisenerAction.
	 */
	public enum MSG_TYPE{
		MSG_CANCELLOADING,MSG_SHOWDIALOG_E,MSG_SHOWDIALOG_T
	}
	/**
	 * Query result recorded by the callbacks while the speech may still be running; LOADING means
	 * no result yet or the result was already acted on.
	 */
	public enum STATE{
		SUCCESS,ERROR,TIMEOUT,LOADING
	}
	public STATE loadingState = STATE.LOADING;

	private void loadTimeout(){
		// The first button retries: it raises the flag so the new query's callback handles its own
		// outcome, reopens loading and queries the same order. The second button clears the
		// session remark list and leaves the screen.
		DialogUtil.showConfirmDialog(this,content, R.string.ElectricVoucher_get,R.string.ElectricVoucher_cancel, new Runnable() {
			@Override
			public void run() {// 点击获取，重新去获取电子签购单
				canShowConfirmDialog = true;
				DialogUtil.showLoading(ElectricVoucherActivity.this, R.string.connectInternet, false);
				queryOrder(ti.orderId);
			}
		}, new Runnable() {
			@Override
			public void run() {
				SessionManager.setSignRemarkList(new ArrayList<SignRemarkInfo>());
				// When a payment result is needed, the user goes to a list or the home screen;
				// otherwise the caller gets code "0001" with a timeout status.
				if (ti.needPayResult) {
					goToHomePage();
				} else {
					goWithResult("0001", "查询签购单信息超时", "timeout");
				}
			}
		});
	}

	/**
	 * Same retry and cancel flow as loadTimeout, with an error status returned to the caller.
	 */
	private void loadError(){
		DialogUtil.showConfirmDialog(this, content, R.string.ElectricVoucher_get,R.string.ElectricVoucher_cancel,new Runnable() {
			@Override
			public void run() {// 点击获取，重新去获取电子签购单
				canShowConfirmDialog = true;
				DialogUtil.showLoading(ElectricVoucherActivity.this, R.string.connectInternet, false);
				queryOrder(ti.orderId);
			}
		}, new Runnable() {
			@Override
			public void run() {
				SessionManager.setSignRemarkList(new ArrayList<SignRemarkInfo>());
				if (ti.needPayResult) {
					goToHomePage();
				}else{
					goWithResult("0001", "查询签购单信息失败", "error");
				}
			}
		});
	}
	/**
	 * False while speech may still be running; the query callbacks only touch dialogs while it is
	 * true, and each callback clears it after use, so each raise of the flag lets at most one
	 * callback act on the dialogs.
	 */
	private boolean canShowConfirmDialog = false;

	/**
	 * Shows the sign button and the slip body, which stay hidden until a query succeeds.
	 */
	private void initData(){
		mBtnSinature.setVisibility(View.VISIBLE);
		llContent.setVisibility(View.VISIBLE);
	}
	private String orderState="";
	/**
	 * Signature-less handling applies only when the merchant flag is "1", the total amount is at
	 * most the merchant's limit, the voucher type is 1 and the order state is not "4". Example:
	 * amount "100" with limit "300", flag "1", type 1 and state "2" gives true. A missing
	 * merchant, a null amount or a non-numeric string makes the parse throw, and the result is
	 * false.
	 */
	private boolean isSupportSignatureLess(){
		try {
			double amount = Double.parseDouble(ti.payResponse.totalAmount);
			double maxAmount = Double.parseDouble(SessionManager.getMerchantInfo().supportSignatureLessAmount);
			return "1".equals(SessionManager.getMerchantInfo().isSupportSignatureLess)
					&& (amount <= maxAmount)
					&& (ti.VoucherType == 1)//只有消费支持免签
					&& (!"4".equals(orderState));//订单状态为4时不允许免签
		}catch (Exception e){
			return false;
		}
	}
	/**
	 * Sets the title, prompt and button text by voucher type; types not listed keep the layout
	 * defaults. The reprint block runs last and overrides the title and hides the result and
	 * prompt views for any type.
	 */
	public void init(TransactionInfo info) {
		headTitle.setText(info.title);

		content = R.string.ElectricVoucher_error;
		switch (info.VoucherType) {
			case 1:
				voucherTitleText.setText(R.string.trading_success);
				break;
			case 2:
				voucherTitle.setImageResource(R.drawable.coupon_check_title);
				textPrompt.setVisibility(View.VISIBLE);
				mBtnSinature.setText(R.string.electric_autograph);
				break;
			case 3:
				textPrompt.setText(R.string.electric_prompt);
				textPrompt.setVisibility(View.GONE);
				break;
			case 16:
				voucherTitle.setImageResource(R.drawable.coupon_check_title);
				unit.setVisibility(View.GONE);
				mTvAccount.setVisibility(View.GONE);
				voucherTitleText.setText(R.string.coupon_check_success);
				mBtnSinature.setText(R.string.get_electric_vouchers);
				break;
			case 7:
				voucherTitle.setImageResource(R.drawable.coupon_check_title);
				textPrompt.setVisibility(View.VISIBLE);
				mBtnSinature.setText(R.string.electric_autograph);
				break;
		}


		if (ti.isReprint) {
			headTitle.setText(R.string.same_day_revocation0);
			transactionResult.setVisibility(View.GONE);
			textPrompt.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends an order inquiry with the slow timeout; the outcome is reported through
	 * canShowConfirmDialog and loadingState as described above.
	 */
	public void queryOrder(String orderId) {

		OrderInquiryAction.OrderInquiryRequest request = new OrderInquiryAction.OrderInquiryRequest();
		request.orderId = orderId;
		// Asks for an HTML sign format only when the check in DeviceUtil passes.
		if (DeviceUtil.isUapiInstalled(this, true)) {
			request.signFormat = "html";
		}
		// Sends a copy of the session's remark list, so clearing the session list on success does
		// not change this request.
		List<SignRemarkInfo> remarks = new ArrayList<SignRemarkInfo>();
		remarks.addAll(SessionManager.getSignRemarkList());
		request.remarks = remarks;

		NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW, OrderInquiryAction.OrderInquiryResponse.class, false, new DefaultRequestCallback() {

			@Override
			public void onSuccess(Context context, BaseResponse resp) {
				// If the speech is still running, loading stays open and speechFinish dismisses it
				// later by reading SUCCESS.
				if (canShowConfirmDialog) {
					canShowConfirmDialog = false;
					DialogUtil.cancelLoading();
				}
				loadingState = STATE.SUCCESS;
				SessionManager.setSignRemarkList(new ArrayList<SignRemarkInfo>());
				hasSignPic = ((OrderInquiryAction.OrderInquiryResponse) resp).hasSignPic;
				// The response replaces the payResponse that carried the voice text, so the amount
				// and remarks below come from the inquiry.
				ti.payResponse = (OrderInquiryAction.OrderInquiryResponse) resp;
				ti.paperSalesSlipDetails = ((OrderInquiryAction.OrderInquiryResponse) resp).paperSalesSlipDetails;
				ti.hasSignPic = hasSignPic;

				// Type 16 hides the amount in init, so it is only filled when it is still visible.
				if(mTvAccount.getVisibility()!=View.GONE)
					mTvAccount.setText(Common.moneyTran(ti.payResponse.totalAmount, 1));

				// 有指定标题时显示该标题，隐藏金额
				if(Common.hasValue(ti.voucherTitle)){
					unit.setVisibility(View.GONE);
					mTvAccount.setVisibility(View.GONE);
					voucherTitleText.setText(ti.voucherTitle);
				}

				evData = putEleVouData(ti.payResponse);
				// A reprint check follows, so its button text wins over the signature-less text.
				if(isSupportSignatureLess()){
					mBtnSinature.setText(R.string.get_vouchers);
				}
				if (ti.isReprint) {//重打时按钮显示为“确认重打”
					mBtnSinature.setText(R.string.electric_confirm_reissue);
				}
				initData();
				// Transaction type 3 shows the cancel-result block with the amount instead of the
				// normal result block.
				if (ti.transactionType == 3) {
					transactionResult.setVisibility(View.GONE);
					transactionCancelAccout.setText(Common.moneyTran(ti.payResponse.totalAmount, 1));
					transactionCancelResult.setVisibility(View.VISIBLE);
				}
				try {
					// Only one of the two containers is used; the other is hidden so that an empty
					// block does not show.
					if (Env.isPadVersion) {
						mLLBaicData.setVisibility(View.GONE);
						addBasicData(evData, true);
					} else {
						mPadLLBaicData.setVisibility(View.GONE);
						addBasicData(evData, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
				loadingState = STATE.ERROR;
				if (canShowConfirmDialog) {
					canShowConfirmDialog = false;
					DialogUtil.cancelLoading();
					loadError();
				}
				super.onError(context, errorCode, errorMsg, resp);
			}

			@Override
			public void onTimeout(Context context) {
				loadingState = STATE.TIMEOUT;
				if (canShowConfirmDialog) {
					canShowConfirmDialog = false;
					DialogUtil.cancelLoading();
					loadTimeout();
				}
				super.onTimeout(context);
			}

		});

	}

	/**
	 * 显示基本信息，Pad版分左右两列
	 *
	 * @param data
	 * @param isPad
	 */
	private void addBasicData(List<SignRemarkInfo> data, boolean isPad) {
		// On pads the items are split by index at half the list size rounded up. Example: 5 items
		// give splitNum 3, so indices 0 to 2 go left and 3 to 4 go right. Items with empty values
		// are skipped but still counted, so the two columns can differ in the number of rows they
		// show.
		int size = data.size();
		for (int i = 0; i < size; i++) {
			SignRemarkInfo srInfo = data.get(i);
            if ("".equals(srInfo.value) || srInfo.value == null) {
                // 值为空则不显示该签购单信息项
            }else {
                if (isPad) {
                    int splitNum = 0;
                    if (size % 2 == 0) {
                        splitNum = size / 2;
                    } else {
                        splitNum = size / 2 + 1;
                    }
                    if (i < splitNum) {
                        addView(mPadLLBaicDataLeft, srInfo);
                    } else {
                        addView(mPadLLBaicDataRight, srInfo);
                    }
                } else {
                    addView(mLLBaicData, srInfo);
                }
            }
		}
	}

	/**
	 * 电子签购单点击事件
	 *
	 * @param arg0
	 * @throws JSONException
	 */
	public void btnClick(View arg0) throws JSONException {

		// Logs an analytics event for the known voucher types; other types log nothing but still
		// open the signature screen.
		switch (ti.VoucherType) {
			case 18:
				MobclickAgent.onEvent(this, "syt_xykhk_dzqm");
				break;
			case 5:
				MobclickAgent.onEvent(this, "syt_ic_dzxjqc_dzqm");
				break;
			case 1:
				MobclickAgent.onEvent(this, "syt_shsk_dzqm");
				break;
			case 2:
				MobclickAgent.onEvent(this, "syt_shfk_dzqm");
				break;
			case 17:
				MobclickAgent.onEvent(this, "syt_sjcz_dzqm");
				break;
			case 7:
				MobclickAgent.onEvent(this, "syt_ncpfk_dzqm");
				break;
			case 9:
				MobclickAgent.onEvent(this, "syt_ncpsg_edcz_dzqm");
				break;
			case 3:
				MobclickAgent.onEvent(this, "syt_sszz_dzqm");
				break;
		}
		toElectricSignature();

	}

	/**
	 * 去电子签名页面
	 */
	private void toElectricSignature() {
		// Type 16, a signature-less case, or a slip that already has a signature image ("1") all
		// open the message screen; everything else opens the signature pad.
		if (ti.VoucherType == 16||isSupportSignatureLess()) {
			Intent intent = new Intent(this, ElectricSignatureMsgActivity.class);
			intent.putExtra("TransactionInfo", ti);
			startActivityForResult(intent, ELECTRIC_VOUCHER_SIGN_SEND_REQUEST);
		} else {
			if ("1".equals(hasSignPic)) {
				Intent intent = new Intent(this, ElectricSignatureMsgActivity.class);
				intent.putExtra("TransactionInfo", ti);
				startActivityForResult(intent, ELECTRIC_VOUCHER_SIGN_SEND_REQUEST);
			} else {
				Intent intent = new Intent(this, ElectricSignatureActivity.class);
				intent.putExtra("TransactionInfo", ti);
				startActivityForResult(intent, ELECTRIC_VOUCHER_SIGN_SEND_REQUEST);
			}
		}

	}


	private void addView(LinearLayout llayout, SignRemarkInfo srInfo) {
		// The item layout's first child is the label and its second the value; both are cast to
		// TextView, so the layout must keep that order.
		LinearLayout child = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.electric_voucher_item, null);
		TextView left = (TextView) child.getChildAt(0);
		left.setText(srInfo.name);
		TextView right = (TextView) child.getChildAt(1);
		// fontStyle is read as a set of letters: any "B" makes the value bold and any "H" recolors
		// it, and both can apply together.
		if(srInfo.fontStyle!=null&&srInfo.fontStyle.indexOf("B")!=-1){
			// 字体加粗
			TextPaint tp = right.getPaint();
			tp.setFakeBoldText(true);
		}
		if(srInfo.fontStyle!=null&&srInfo.fontStyle.indexOf("H") !=-1){
			// 字体颜色
			right.setTextColor(getResources().getColor(R.color.revoking_transaction));
		}
		right.setText(srInfo.value);
		if (Env.isPadVersion) {
			float f = getResources().getDimension(R.dimen.pad_big_size);
			// Pad text size is given in raw pixels because getDimension already converts the
			// dimension to pixels.
			left.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
			right.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
		}
		llayout.addView(child);

	}

	/**
	 * 非重打时屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Falls back to the intent when a key arrives before initActivity has set ti.
		TransactionInfo transactionInfo = ti;
		if(transactionInfo==null){
			transactionInfo = (TransactionInfo) getIntent().getParcelableExtra("TransactionInfo");
		}
		if (transactionInfo != null)
			if (!transactionInfo.isReprint) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						return true;
				}
			}

		return super.onKeyDown(keyCode, event);
	}

	private List<SignRemarkInfo> putEleVouData(PayResponse pr) {

		// An item is shown when it has a name and its isMemoFlag is not "3"; an item failing that
		// is still shown if its id is "operator" or starts with "guanzihao".
		if (pr.remarks != null && pr.remarks.size() > 0) {
			for (int i = 0; i < pr.remarks.size(); i++) {
				SignRemarkInfo srInfo = pr.remarks.get(i);
				String name = srInfo.name;
				// name不为空且isMemoFlag不为3就显示
				if (Common.hasValue(name) && !"3".equals(srInfo.isMemoFlag)) {
					evData.add(srInfo);
				} else if ("operator".equals(srInfo.id)) {
					// 操作员信息也得显示
					evData.add(srInfo);
				}
                else if (srInfo.id!=null&&srInfo.id.startsWith("guanzihao")) {
                    evData.add(srInfo);
                }
			}
		}

		return evData;
	}

	/**
	 * 头部返回按钮
	 *
	 * @param v
	 */
	public void onBtnBack(View v) {
		finish();
	}

	/**
	 * 返回交易列表或首页
	 */
	public void goToHomePage() {
        // Reprints return to the list that matches the voucher type; transaction type 3 goes to
        // the day's transactions; all other cases clear back to the home screen and ask it to
        // upload.
        if (ti.isReprint) {
            // 结果页重印
            whereAmI(ti.VoucherType);
        }else if(ti.transactionType==3){
            Intent data = new Intent(this, DayTransactionActivity.class);
            startActivity(data);
            finish();
        } else {
            Intent data = new Intent(this, HomeActivity.class);
            data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            data.putExtra("IS_NEED_UPLOAD", true);
            startActivity(data);
            finish();
        }
	}

	/**
	 * 重印单子之后的去向列表
	 */
	private void whereAmI(int VoucherType) {
		// Maps voucher type to the list screen; types 3, 5 and any unlisted type go to
		// QmfTransactionsActivity. CLEAR_TOP reuses that screen if it is already in the back
		// stack.
		Intent af = new Intent();
		switch (VoucherType) {
			case 1://消费
				af.setClass(this, DayTransactionActivity.class);
				break;
			case 2:
				af.setClass(this, RealPaymentTransactionActivity.class);
				break;
			case 3:
				af.setClass(this, QmfTransactionsActivity.class);
				break;
			case 5:
				af.setClass(this, QmfTransactionsActivity.class);
				break;
			case 7:
				af.setClass(this, AgriculturalPaymentTransactionsActivity.class);
				break;
			case 8:
				af.setClass(this, PastTransactionsActivity.class);
				break;
			case 9:
				af.setClass(this, AmountRechargeTransactionsActivity.class);
				break;
			default:
				af.setClass(this, QmfTransactionsActivity.class);
				break;
		}
		af.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(af);//跳交易列表
		finish();
	}

	/**
	 * Returns RESULT_OK even for failures; the caller reads the outcome from the SaleSlipResult
	 * code, message and status.
	 */
	public void goWithResult(String errCode, String errInfo, String callResultStatus) {
		SaleSlipResult saleSlipResult = new SaleSlipResult(errCode, errInfo, callResultStatus);
		Intent intent = new Intent();
		intent.putExtra("TransactionInfo", ti);
		intent.putExtra("SaleSlipResult", saleSlipResult);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent;
		switch (requestCode) {
			// Only RESULT_OK from the signature screens closes this screen, forwarding their
			// TransactionInfo and SaleSlipResult; any other result keeps the user here.
			case ELECTRIC_VOUCHER_SIGN_SEND_REQUEST://跳签名界面后返回
				switch (resultCode) {
					case RESULT_OK:
						intent = new Intent();
						if (data != null) {
							intent.putExtra("TransactionInfo", (Parcelable) data.getParcelableExtra("TransactionInfo"));
							intent.putExtra("SaleSlipResult", (Parcelable) data.getParcelableExtra("SaleSlipResult"));
						}
						setResult(RESULT_OK, intent);
						finish();
						break;
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared remark list, then stops speech and drops queued handler work so that
		// no dialog is posted to the destroyed activity.
		SessionManager.setSignRemarkList(null);
		if (speechSynthesizer != null) {
			speechSynthesizer.cancel();
		}
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}

	}


	/**
	 * Returns the value of the first item whose id equals key, or null when the list is null or
	 * nothing matches; key must not be null.
	 */
	public String getString(String key, List<SignRemarkInfo> listInfo) {
		if (listInfo != null) {
			for (SignRemarkInfo trinfo : listInfo) {
				String name = trinfo.id;
				if (key.equals(name)) {
					return trinfo.value;
				}
			}
		}
		return null;
	}
}
