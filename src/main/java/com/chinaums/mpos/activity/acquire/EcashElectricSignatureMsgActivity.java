/*
 * Screen shown after an electronic-cash sale, where the user sends the e-voucher by SMS, declines
 * SMS, or prints a paper slip. Each choice uploads a signature record through
 * SendEcashReceiptSignAction: a fixed blank-signature PNG in Base64, plus a remark list built from
 * the "TransactionBundle" extras. A successful upload sets whetherSent and then goes home or
 * prints. A failed SMS or no-SMS upload goes through UploadEVoucherUtil's retry dialog. Printing
 * connects the swipe driver over Bluetooth with this activity as its delegate; onDeviceConnected
 * sends the slip lines and onReturnPrintInfoResult handles the outcome, sharing the print counter
 * and the isFlagPrint flag.
 */
package com.chinaums.mpos.activity.acquire;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.management.DeviceManagerFragmentActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.DeviceManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.DriverInfo;
import com.chinaums.mpos.model.SignRemarkInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.SendEcashReceiptSignAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Base64Encoder;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DeviceUtil;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.UploadEVoucherUtil;
import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeICCDelegate;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 交易成功后短信提醒页面
 * 
 */
public class EcashElectricSignatureMsgActivity extends AutoOrientationActivity implements UMSSwipeICCDelegate {
	@AbIocView(id = R.id.dzqgd_msg_line1)
	private TextView dzqgdMsgLine1;
	@AbIocView(id = R.id.dzqgd_msg_line2)
	private TextView dzqgdMsgLine2;
	@AbIocView(id = R.id.dzqgd_msg)
	private EditText mEtMobileNumber;
	@AbIocView(id = R.id.btn_sign_send, click = "btnClick")
	private Button btnSignSend;
	@AbIocView(id = R.id.btn_sign_unsend, click = "btnClick")
	private Button btnSignUnsend;
	@AbIocView(id = R.id.dzqgd_btn_ok, click = "btnClick")
	private Button mBtnOk;
	@AbIocView(id = R.id.btn_sign_print, click = "btnClick")
	private Button btnSignPrint;

	/**
	 * Request code for the device-settings screen; onActivityResult matches on it to retry or
	 * close.
	 */
	public static final int RESULT_DEVICE_SET = 0x9A;
	private TransactionInfo ti;
	/**
	 * Captured when the activity is constructed, so onActivityResult re-reads it after the user
	 * picks another device.
	 */
	private DriverInfo driverInfo = DeviceManager.getDriver();
	private Bundle tiBundle;
	/**
	 * Replaced in initActivity by the transaction's own slip lines; onDeviceConnected prints from
	 * this list.
	 */
	public List<String> paperSalesSlipDetails = new ArrayList<String>();
	private UploadEVoucherUtil uploadEVoucherUtil;
	/**
	 * printBill shows its connecting dialog only while this is true; onActivityResult clears it
	 * before reprinting, and print results or a cancelled device dialog set it back.
	 */
	private boolean isFlagPrint = true;  //打印前是否显示连接设备的加载框

	/**
	 * Each counter tracks upload attempts for one option; choosing a different option zeroes the
	 * other two so retries are counted per choice.
	 */
	private int signUnSendCount = 0;// 不发送提交签名次数
	private int signSendCount = 0;// 发送短信次数
	private int signPrintCount = 0;//打印电子签名次数

	/**
	 * Once true, pressing print skips the upload and goes straight to printBill.
	 */
	private boolean whetherSent = false;//是否上送签名标志，true 表示上送成功，反之上送失败
	@Override
	protected void initActivity(int orietation) {

		setAbContentView(R.layout.activity_electric_sign_msg);

		phoneNumberListen(mEtMobileNumber);

		// The activity requires both the parcelable TransactionInfo and the bundle extra;
		// getRemarkList and sendEcashElectricSign read keys from tiBundle without null checks.
		ti = getIntent().getParcelableExtra("TransactionInfo");
		paperSalesSlipDetails = ti.paperSalesSlipDetails;
		tiBundle = getIntent().getBundleExtra("TransactionBundle");

		uploadEVoucherUtil = new UploadEVoucherUtil();

		mEtMobileNumber.setHint(R.string.electric_voucher_coupon_hint);
		btnSignUnsend.setText(R.string.electric_voucher_unnecessary_);
		btnSignSend.setText(R.string.electric_voucher_necessary_);
		btnSignPrint.setText(R.string.electric_sign_msg_printVoucher);

		// The confirm button is enabled here only when the field already holds an 11-character
		// number at start-up.
		if (mEtMobileNumber.getText().toString().length() == 11) {
			mBtnOk.setEnabled(true);
		}
	}

	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		// A reprint replaces the transaction's title with a fixed string.
		abTitleBar.setTitleText(ti.title);

		if (ti.isReprint) {
			abTitleBar.setTitleText(R.string.same_day_revocation0);
		}
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		abTitleBar.getLogoView().setVisibility(View.INVISIBLE);
	}

	public void initView() {
		// The print option is offered only when the current driver reports printer support.
		if(DataManager.getDriverInfo().driverSupportPrinter) {
			btnSignPrint.setVisibility(View.VISIBLE);
		} else {
			btnSignPrint.setVisibility(View.GONE);
		}
	}

	/***************************************************************************
	 * 监听手机输入框
	 * 
	 * @param etPhoneNumber
	 */
	private void phoneNumberListen(final EditText etPhoneNumber) {
		// 监听手机号码是否已经获得焦点
		final View.OnFocusChangeListener oldFocusListener = etPhoneNumber.getOnFocusChangeListener();
		// Wraps any focus listener already on the field instead of replacing it, so both run on
		// each focus change.
		etPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 若手机号码已经获得焦点则显示下面的确定按钮
				if (hasFocus) {
					mBtnOk.setVisibility(View.VISIBLE);
				}
				if (oldFocusListener != null) {
					oldFocusListener.onFocusChange(v, hasFocus);
				}
			}
		});
		
		// 监听手机号码是否已经输入完成
		etPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 是否的到完整的手机号？
				if (s.length() == 11) {
					// 手机号码是否合法
					Common.CONMUNICATION_TYPE type = Common.getMobileType(String.valueOf(etPhoneNumber.getText()).trim());
					switch (type) {
					case UNKNOWN:
						DialogUtil.showHint(EcashElectricSignatureMsgActivity.this, getResources().getString(R.string.phone_valid));
						return;
					default:
						break;
					}
				}
				//手机号码是否大于11
				if(s.toString().replace(" ", "").length() > 11) {
					s.delete(s.length() - 1, s.length());// 删除最后一个字符
					int tempSelection = s.length();
					etPhoneNumber.setText(s);
					etPhoneNumber.setSelection(tempSelection);
				}
				//是否可编辑
				if(Common.hasValue(s.toString())) {
					mBtnOk.setEnabled(true);
				} else {
					mBtnOk.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * 获取电子签名图片转化为byte数组
	 * @return
	 */
	private byte[] getImageData() {
		// The uploaded signature is always the bundled empty-signature drawable, not a user
		// drawing; PNG is lossless, so the quality argument has no effect.
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ecash_voucher_empty_sign);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	public void btnClick(View v) {
		// Send only reveals the phone-number row; the upload happens when mBtnOk is pressed with a
		// valid number.
		if (v == btnSignSend) {
			signUnSendCount = 0; //清空不发送的次数
			signPrintCount = 0;  //清空打印次数
			showSignSend();
			showMobileNumberView();
		} else if (v == btnSignUnsend) {
			signSendCount = 0;
			signPrintCount = 0;
			showSignUnSend();
			hideMobileNumberView();
			// Declining SMS uploads immediately with type 2 and an empty phone number.
			sendEcashElectricSign(2);
		} else if (v == mBtnOk) {//提交短信
			sendEcashElectricSign(1);
		} else if (v == btnSignPrint) { //打印
			signSendCount = 0;
			signUnSendCount = 0;
			showSignPrint();
			hideMobileNumberView();
			// Print uploads first with type 3 unless an earlier upload already succeeded;
			// requestServerForEcash prints whether that upload succeeds or fails.
			if(whetherSent) { //已上送
				printBill();
			} else { //未上送
				sendEcashElectricSign(3);
			}
		}
	}
	
	/**
	 * The three highlight methods give the chosen button the accent background and reset the other
	 * two to white.
	 */
	public void showSignSend() {
		btnSignSend.setBackgroundResource(R.color.dzqm_accout);
		btnSignSend.setTextColor(getResources().getColor(R.color.white));
		btnSignUnsend.setBackgroundResource(R.color.white);
		btnSignUnsend.setTextColor(getResources().getColor(R.color.my_info_text_title));
		btnSignPrint.setBackgroundResource(R.color.white);
		btnSignPrint.setTextColor(getResources().getColor(R.color.my_info_text_title));
	}
	
	public void showSignUnSend() {
		btnSignUnsend.setBackgroundResource(R.color.dzqm_accout);
		btnSignUnsend.setTextColor(getResources().getColor(R.color.white));
		btnSignSend.setBackgroundResource(R.color.white);
		btnSignSend.setTextColor(
				getResources().getColor(R.color.my_info_text_title));
		btnSignPrint.setBackgroundResource(R.color.white);
		btnSignPrint.setTextColor(getResources().getColor(R.color.my_info_text_title));
	}
	
	public void showSignPrint() {
		btnSignPrint.setBackgroundResource(R.color.dzqm_accout);
		btnSignPrint.setTextColor(getResources().getColor(R.color.white));
		btnSignSend.setBackgroundResource(R.color.white);
		btnSignSend.setTextColor(
				getResources().getColor(R.color.my_info_text_title));
		btnSignUnsend.setBackgroundResource(R.color.white);
		btnSignUnsend.setTextColor(getResources().getColor(R.color.my_info_text_title));
	}
	
	private void hideMobileNumberView(){
		dzqgdMsgLine1.setVisibility(View.INVISIBLE);
		dzqgdMsgLine2.setVisibility(View.INVISIBLE);
		mEtMobileNumber.setVisibility(View.INVISIBLE);
		mBtnOk.setVisibility(View.INVISIBLE);
	}
	
	private void showMobileNumberView() {
		dzqgdMsgLine1.setVisibility(View.VISIBLE);
		dzqgdMsgLine2.setVisibility(View.VISIBLE);
		mEtMobileNumber.setVisibility(View.VISIBLE);
		mBtnOk.setVisibility(View.VISIBLE);
	}

	private void gotoMainPage(){
		// Detaches this activity from the swipe driver before finishing so that later device
		// callbacks do not reach it; IS_NEED_UPLOAD is passed to the home screen.
		Common.clearUMSSwipeDelegate(driverInfo);
		DialogUtil.cancelLoading();
		Intent intent = new Intent(EcashElectricSignatureMsgActivity.this,HomeActivity.class);
		intent.putExtra("IS_NEED_UPLOAD", true);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Builds and sends the upload for type 1 (SMS), 2 (no SMS) or 3 (print). For type 3, neither
	 * branch runs, so needSendSms and phoneNumber keep the Request defaults and signCount stays 0.
	 */
	private void sendEcashElectricSign(final int type) {

		int signCount = 0; //记录当前循环次数
		SendEcashReceiptSignAction.Request request = new SendEcashReceiptSignAction.Request();
		if(type == 1) {	// 发送短信
			// An invalid number aborts before anything is counted or sent.
			if (!checkPhoneNumber()) {
				return;
			}

			request.needSendSms = "1";
			request.phoneNumber = mEtMobileNumber.getText().toString();
			signSendCount ++;
			// signCount is the running attempt number for this option, e.g. a second SMS press
			// after a failure sends 2.
			signCount = signSendCount;
		} else if (type == 2) {	// 不发送短信
			request.needSendSms = "0";
			request.phoneNumber = "";
			signUnSendCount++;
			signCount = signUnSendCount;
		}
		
		// orderId, the remarks and the signature image are filled the same way for every type.
		request.orderId = tiBundle.getString("orderId");
		request.signData = Base64Encoder.encode(getImageData());
		request.remarks = getRemarkList(type);
		
		requestServerForEcash(request,type,signCount);
	}
	
	/**
	 * 电子现金电子凭证信息
	 * @return List of SignRemarkInfo
	 */
	private List<SignRemarkInfo> getRemarkList(int type) {
		// Each entry carries an id key, a localized label from string resources and a value; the
		// list order is fixed by the order of the adds below.
		List<SignRemarkInfo> remarksList = new ArrayList<SignRemarkInfo>();
		
		SignRemarkInfo merchantName = new SignRemarkInfo();
		merchantName.id = "merchantName";
		merchantName.name = getString(R.string.merchant_name);
		merchantName.value = SessionManager.getMerchantInfo().merchantName;
		remarksList.add(merchantName);

		SignRemarkInfo merchantId = new SignRemarkInfo();
		merchantId.id = "merchantId";
		merchantId.name = getString(R.string.merchant_no);
		merchantId.value = SessionManager.getMerchantInfo().merchantId;
		remarksList.add(merchantId);

		SignRemarkInfo termId = new SignRemarkInfo();
		termId.id = "termId";
		termId.name = getString(R.string.terminal_no);
		termId.value = SessionManager.getMerchantInfo().termId;
		remarksList.add(termId);

		SignRemarkInfo customerId = new SignRemarkInfo();
		customerId.id = "customerId";
		customerId.name = getString(R.string.trans_qmf_account);
		customerId.value = SessionManager.getCustomerId();
		remarksList.add(customerId);

		SignRemarkInfo operator = new SignRemarkInfo();
		operator.id = "employee";
		operator.name = getString(R.string.electric_voucher_operator);
		// An empty value is used when no cashier is logged in.
		operator.value = SessionManager.getCasher() == null ? "" : SessionManager.getCasher().getCasherIdNo();
		remarksList.add(operator);

		SignRemarkInfo cardId = new SignRemarkInfo();
		cardId.id = "account";
		// The card number is sent unmasked; its entry is flagged with "4", while the chip-data
		// entries below use "1".
		cardId.isMemoFlag = "4";
		cardId.name = getString(R.string.electric_voucher_cardno);
		cardId.value = Common.getFormatCardNoWithoutAsterisk(tiBundle.getString("PAN"));
		remarksList.add(cardId);

		SignRemarkInfo issNo = new SignRemarkInfo();
		issNo.id = "issNo";
		issNo.name = getString(R.string.electric_voucher_iss_no);
		// Several fields (issuer, account, batch, voucher, auth, reference number) are always sent
		// as empty strings.
		issNo.value = "";
		remarksList.add(issNo);

		SignRemarkInfo accNo = new SignRemarkInfo();
		accNo.id = "accNo";
		accNo.name = getString(R.string.electric_voucher_acc_no);
		accNo.value = "";
		remarksList.add(accNo);

		SignRemarkInfo transType = new SignRemarkInfo();
		transType.id = "transType";
		transType.name = getString(R.string.electric_voucher_trans_type);
		transType.value = getString(R.string.electric_voucher_trans_type_ecash_consume);
		remarksList.add(transType);

		SignRemarkInfo expireDate = new SignRemarkInfo();
		expireDate.id = "expireDate";
		expireDate.name = getString(R.string.electric_voucher_expire_date);
		expireDate.value = tiBundle.getString("cardExpiredDate");
		remarksList.add(expireDate);

		SignRemarkInfo batchNo = new SignRemarkInfo();
		batchNo.id = "batchNo";
		batchNo.name = getString(R.string.patch_no);
		batchNo.value = "";
		remarksList.add(batchNo);

		SignRemarkInfo voucherNo = new SignRemarkInfo();
		voucherNo.id = "voucherNo";
		voucherNo.name = getString(R.string.proof_no);
		voucherNo.value = "";
		remarksList.add(voucherNo);

		SignRemarkInfo authNo = new SignRemarkInfo();
		authNo.id = "authNo";
		authNo.name = getString(R.string.electric_voucher_auth_no);
		authNo.value = "";
		remarksList.add(authNo);

		// transactionTime must hold at least 8 characters or substring throws; a 14-character
		// value splits into its first 8 as the date and its last 6 as the time.
		String date = tiBundle.getString("transactionTime");
		SignRemarkInfo dealDate = new SignRemarkInfo();
		dealDate.id = "dealDate";
		dealDate.name = getString(R.string.trans_date);
		dealDate.value = date.substring(0, 8);
		remarksList.add(dealDate);

		SignRemarkInfo dealTime = new SignRemarkInfo();
		dealTime.id = "dealTime";
		dealTime.name = getString(R.string.trans_time);
		dealTime.value = date.substring(8, date.length());
		remarksList.add(dealTime);

		SignRemarkInfo refId = new SignRemarkInfo();
		refId.id = "refId";
		refId.name = getString(R.string.reference_no);
		refId.value = "";
		remarksList.add(refId);

		SignRemarkInfo amount = new SignRemarkInfo();
		amount.id = "amount";
		amount.name = getString(R.string.electric_voucher_amount);
		amount.value = tiBundle.getString("transactionAmount");
		remarksList.add(amount);

		SignRemarkInfo csn = new SignRemarkInfo();
		csn.id = "CSN";
		csn.name = getString(R.string.electric_voucher_csn);
		csn.value = tiBundle.getString("CSN");
		csn.isMemoFlag = "1";
		remarksList.add(csn);

		SignRemarkInfo tc = new SignRemarkInfo();
		tc.id = "TC";
		tc.name = getString(R.string.electric_voucher_tc);
		tc.value = tiBundle.getString("TC");
		tc.isMemoFlag = "1";
		remarksList.add(tc);

		SignRemarkInfo tvr = new SignRemarkInfo();
		tvr.id = "TVR";
		tvr.name = getString(R.string.electric_voucher_tvr);
		tvr.value = tiBundle.getString("TVR");
		tvr.isMemoFlag = "1";
		remarksList.add(tvr);

		SignRemarkInfo tsi = new SignRemarkInfo();
		tsi.id = "TSI";
		tsi.name = getString(R.string.electric_voucher_tsi);
		tsi.value = tiBundle.getString("TSI");
		tsi.isMemoFlag = "1";
		remarksList.add(tsi);

		SignRemarkInfo unpr = new SignRemarkInfo();
		unpr.id = "UnprNo";
		unpr.name = getString(R.string.electric_voucher_unprno);
		unpr.value = tiBundle.getString("UNPR");
		unpr.isMemoFlag = "1";
		remarksList.add(unpr);

		SignRemarkInfo aip = new SignRemarkInfo();
		aip.id = "AIP";
		aip.name = getString(R.string.electric_voucher_atc);
		aip.value = tiBundle.getString("AIP");
		aip.isMemoFlag = "1";
		remarksList.add(aip);

		SignRemarkInfo cvr = new SignRemarkInfo();
		cvr.id = "CVMR";
		cvr.name = getString(R.string.electric_voucher_cvr);
		cvr.value = tiBundle.getString("CVR");
		cvr.isMemoFlag = "1";
		remarksList.add(cvr);

		SignRemarkInfo cardBalance = new SignRemarkInfo();
		cardBalance.id = "cardBalance";
		cardBalance.name = getString(R.string.electric_voucher_balance);
		// The balance is formatted by Common.moneyTran and prefixed with "RMB ".
		cardBalance.value = "RMB "+ Common.moneyTran(tiBundle.getString("cardBalance"), 1);
		cardBalance.isMemoFlag = "1";
		remarksList.add(cardBalance);

		SignRemarkInfo aid = new SignRemarkInfo();
		aid.id = "AID";
		aid.name = getString(R.string.electric_voucher_aid);
		aid.value = tiBundle.getString("AID");
		aid.isMemoFlag = "1";
		remarksList.add(aid);

		SignRemarkInfo atc = new SignRemarkInfo();
		atc.id = "ATC";
		atc.name = getString(R.string.electric_voucher_atc);
		atc.value = tiBundle.getString("ATC");
		atc.isMemoFlag = "1";
		remarksList.add(atc);

		SignRemarkInfo iad = new SignRemarkInfo();
		iad.id = "IAD";
		iad.name = getString(R.string.electric_voucher_iad);
		iad.value = tiBundle.getString("IAD");
		iad.isMemoFlag = "1";
		remarksList.add(iad);

		SignRemarkInfo applab = new SignRemarkInfo();
		applab.id = "APPLAB";
		applab.name = getString(R.string.electric_voucher_applab);
		applab.value = tiBundle.getString("APPLAB");
		applab.isMemoFlag = "1";
		remarksList.add(applab);

		SignRemarkInfo termCapa = new SignRemarkInfo();
		termCapa.id = "TermCap";
		termCapa.name = getString(R.string.electric_voucher_termcapa);
		// This value is read under a key that contains a space, "Term Capa", unlike the other
		// bundle keys.
		termCapa.value = tiBundle.getString("Term Capa");
		termCapa.isMemoFlag = "1";
		remarksList.add(termCapa);

		SignRemarkInfo memo = new SignRemarkInfo();
		memo.id = "memo";
		memo.name = getString(R.string.electric_voucher_cmt);
		memo.value = tiBundle.getString("MEMO");
		memo.isMemoFlag = "1";
		remarksList.add(memo);
		
		return remarksList;
	}
	
	/**
	 * Sends the request with a normal timeout through NetManager. Both error and timeout clear
	 * whetherSent and branch the same way: type 3 goes on to print anyway, while types 1 and 2 go
	 * to the retry dialog with the same request and attempt count.
	 */
	private void requestServerForEcash(final SendEcashReceiptSignAction.Request request,final int type,final int signCount) {
		NetManager.requestServer(EcashElectricSignatureMsgActivity.this, request, NetManager.TIMEOUT.NORMAL, SendEcashReceiptSignAction.Response.class, true, new DefaultRequestCallback() {
			@Override
			public void onSuccess(Context context, BaseResponse resp) {

				// Recorded before the branch so a later print press skips re-uploading.
				whetherSent = true;
				if(type == 3) { //点击打印按钮，先上送签名，再打印
					printBill();
				} else {//发送或者不发送短信，直接回主界面
					gotoMainPage();
				}
			}

			@Override
			public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
				whetherSent = false;
				//有失败，则说明签名上送失败，判断之前点击哪个按钮，再决定跳转
				if(type == 3) { //点击打印按钮，先上送签名，再打印
					printBill();
				} else {//发送或者不发送短信
					uploadAgain(context,request,type,signCount);
				}
			}
			@Override
			public void onTimeout(Context context) {
				whetherSent = false;
				//有失败，则说明签名上送失败，判断之前点击哪个按钮，再决定跳转
				if(type == 3) { //点击打印按钮，先上送签名，再打印
					printBill();
				} else {//发送或者不发送短信
					uploadAgain(context,request,type,signCount);
				}
			}
		});
	}

	/**
	 * 验证手机号码合法
	 * @return
	 */
	private boolean checkPhoneNumber() {
		// Returns false after showing a hint when the length is not 11 or the carrier lookup gives
		// UNKNOWN; only a true result lets sendEcashElectricSign build the request.
		String phoneNumber = mEtMobileNumber.getText().toString();
		// 手机号码长度
		if (phoneNumber.length() != 11) {
			DialogUtil.showHint(this, getResources().getString(R.string.phone_number_invalid));
			return false;
		} else {
			Common.CONMUNICATION_TYPE type = Common.getMobileType(phoneNumber);
			switch (type) {
			case UNKNOWN:
				DialogUtil.showHint(this, getResources().getString(R.string.phone_valid));
				return false;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * 重传数据
	 *
	 * @param context
	 * @param request
	 * @param type  判断是有短信功能还是非短信功能
	 * @param signCount 重传的次数
	 */
	private void uploadAgain(Context context, final SendEcashReceiptSignAction.Request request, final int type, final int signCount) {
		// Hands the retry decision to UploadEVoucherUtil with voucher type 2 and the current
		// attempt count. Retrying resends the same request object with the count plus one;
		// cancelling the upload goes home; choosing print prints the slip. The other two callbacks
		// do nothing here.
		int voucherType = 2;
		uploadEVoucherUtil.uploadAgain(context, voucherType,signCount,new UploadEVoucherUtil.Callback() {
			@Override
			public void onUploadAgain() {
				requestServerForEcash(request,type,signCount+1);
			}

			@Override
			public void onCancelUploadEVoucher() {
				gotoMainPage();
			}
			
			@Override
			public void onCancelUploadESalesSlip() {
			}
			@Override
			public void onCancelTransaction() {
			}
			@Override
			public void onPrintSaleSlip() {
				printBill();
			}
		});
	}


	/**
	 * Every call counts as a print attempt, including ones that fail before reaching the printer;
	 * onReturnPrintInfoResult compares this count with 3.
	 */
	public void printBill() {
		signPrintCount ++;  //次数自增

		// A negative driverId means no device is configured, so the user is asked to open device
		// settings instead.
		if(driverInfo.driverId < 0){
			deviceConnectedFail();
		} else {
			if (isFlagPrint) {
				DialogUtil.showLoading(EcashElectricSignatureMsgActivity.this, R.string.machineConnecting, false);
			}
			// The delegate must be set before startBluetooth so that onDeviceConnected and the
			// print result callbacks arrive here.
			driverInfo.driver.setUMSSwipeDelegate(EcashElectricSignatureMsgActivity.this);

			// When isFlagPrint suppressed a new dialog, an existing loading dialog, if any, is
			// relabelled instead.
			if (DialogUtil.dialogLoading != null) {
				DialogUtil.dialogLoading.msg.setText(R.string.machineConnecting);
			}
			driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
		}
	}

	/**
	 * Confirm opens device settings for a result; cancel closes the loading dialog and re-enables
	 * the connecting dialog for the next print.
	 */
	private void deviceConnectedFail(final int resId){
		DialogUtil.showConfirmDialog(this, resId,R.string.setup,R.string.cancel,new Runnable() {
			@Override
			public void run() {
				DialogUtil.cancelLoading();
				Intent intent = new Intent(EcashElectricSignatureMsgActivity.this,DeviceManagerFragmentActivity.class);
				startActivityForResult(intent, RESULT_DEVICE_SET);
			}
		},new Runnable() {
			@Override
			public void run() {
				DialogUtil.cancelLoading();
				isFlagPrint = true;
			}
		} );
	}

	/**
	 * Same dialog as above but with the fixed "select machine type" message, used when no device
	 * is configured.
	 */
	private void deviceConnectedFail(){
		DialogUtil.showConfirmDialog(this,R.string.selectMachineType,R.string.setup,R.string.cancel,new Runnable() {
			@Override
			public void run() {
				DialogUtil.cancelLoading();
				Intent intent = new Intent(EcashElectricSignatureMsgActivity.this,DeviceManagerFragmentActivity.class);
				startActivityForResult(intent, RESULT_DEVICE_SET);
			}
		},new Runnable() {
			@Override
			public void run() {
				DialogUtil.cancelLoading();
				isFlagPrint = true;
			}
		} );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case RESULT_DEVICE_SET:
				// After a device is chosen, the driver is re-read and printing restarts without a
				// second connecting dialog; any other result closes this screen.
				if (resultCode == Activity.RESULT_OK){
					driverInfo = DeviceManager.getDriver();
					isFlagPrint = false;
					printBill();
				} else {
					finish();
				}
				break;
		}
	}

	@Override
	public void onStartPboc() {

	}

	@Override
	public void onReturnTransactionResult(UMSSwipeBasic.TransactionResult transactionResult, Hashtable<String, String> data) {

	}

	@Override
	public void onReturnPowerOnIccResult(boolean b, String s, String s1, int i) {

	}

	@Override
	public void onReturnPowerOffIccResult(boolean b) {

	}

	@Override
	public void onReturnApduResult(boolean b, String s, int i) {

	}

	@Override
	public void onRequestOnlineProcess(Hashtable<String, String> data) {

	}

	@Override
	public void onReturnUpdateAIDResult(boolean b) {

	}

	@Override
	public void onReturnUpdateRIDResult(boolean b) {

	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> arrayList) {

	}

	@Override
	public void onReturnPAN(String s) {

	}

	@Override
	public void onReturnGetOfflineTransactionsResult(int i, ArrayList<Hashtable<String, String>> arrayList) {

	}

	@Override
	public void onReturnGetOfflineTransactionInfoResult(Hashtable<String, String> hashtable) {

	}

	@Override
	public void onReturnCheckDeviceResult(boolean b) {

	}

	@Override
	public void onWaitingForCard() {

	}

	@Override
	public void onReturnCheckCardResult(UMSSwipeBasic.CheckCardResult checkCardResult, Hashtable<String, String> hashtable) {

	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> hashtable) {

	}

	@Override
	public void onReturnKsn(Hashtable<String, String> hashtable) {

	}

	/**
	 * Only the LOW status shows a hint; other statuses are ignored.
	 */
	@Override
	public void onBatteryLow(UMSSwipeBasic.BatteryStatus batteryStatus) {
		switch (batteryStatus) {
			case LOW:
				DialogUtil.showHint(this, R.string.lessPower);
				break;
		}
	}

	@Override
	public void onNoDeviceDetected() {

	}

	@Override
	public void onDevicePlugged() {

	}

	@Override
	public void onDeviceUnplugged() {

	}

	/**
	 * Connection succeeded. If the driver cannot print, the user may switch device or fall back to
	 * the SMS option; otherwise the slip lines are sent to the printer.
	 */
	@Override
	public void onDeviceConnected() {
		if(!DataManager.getDriverInfo().driverSupportPrinter) {
			DialogUtil.cancelLoading();
			DialogUtil.showConfirmDialog(this,R.string.electric_sign_msg_noprint,R.string.electric_sign_msg_reequipment,R.string.cancel,new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(EcashElectricSignatureMsgActivity.this,DeviceManagerFragmentActivity.class);
					startActivityForResult(intent, RESULT_DEVICE_SET);
				}
			},new Runnable() {
				@Override
				public void run() {
					showSignSend();
					showMobileNumberView();
				}
			});
		} else {
			DialogUtil.cancelLoading();
			DialogUtil.showLoading(this, R.string.electric_printing, false);
			if (paperSalesSlipDetails != null && paperSalesSlipDetails.size() > 0) {
				// 开始打印
				StringBuffer sb = new StringBuffer();
				// Each slip line is followed by this pause marker unless DeviceUtil reports the
				// Uapi service installed; with two lines A and B the output is A, marker, B,
				// marker, then a final newline.
				String pauseString = "\n*pause 1\n";
				if (DeviceUtil.isUapiInstalled(this, true)) {
					pauseString = "";
				}

				for (int i = 0; i < paperSalesSlipDetails.size(); i++) {
					sb.append(paperSalesSlipDetails.get(i) + pauseString);
				}
				String printInfo = sb.append("\n").toString();
				// The print outcome is reported later through onReturnPrintInfoResult.
				driverInfo.driver.printInfo(1, printInfo);
			} else {
				// With no slip lines, nothing is printed and only a hint is shown, so no print
				// result callback follows.
				DialogUtil.cancelLoading();
				DialogUtil.showHint(this, R.string.electric_print_content_null);
			}
		}
	}

	@Override
	public void onDeviceDisconnected() {
		// A dropped connection offers the device-settings dialog with a connection-failure
		// message.
		DialogUtil.cancelLoading();
		deviceConnectedFail(R.string.connectedSwipeMachineFail);
	}

	@Override
	public void onError(UMSSwipeBasic.ErrorCode errorCode, String s) {
		DialogUtil.cancelLoading();
		// Only the first line of the driver's error message is shown.
		DialogUtil.showHint(this, MyApplication.getFirstLineOfStr(s));
	}

	@Override
	public void onDisplayText(String s) {

	}

	@Override
	public void onPowerDown() {

	}

	@Override
	public void onReturnAuthenticateDeviceResult(String s, String s1) {

	}

	@Override
	public void onReturnPINResult(UMSSwipeBasic.PINResult pinResult, String s, String s1) {

	}

	@Override
	public void onReturnOfflineInquiry(Hashtable<String, Object> hashtable) {

	}

	@Override
	public void onReturnPrintInfoResult(UMSSwipeBasic.PrintInfoResult result) {
		// Any print result re-enables the connecting dialog for the next attempt and closes the
		// printing dialog.
		isFlagPrint = true;
		DialogUtil.cancelLoading();
		switch (result) {
		case OK:
			// A successful print returns to the home screen and then shows the printed hint.
			gotoMainPage();
			DialogUtil.showHint(this, R.string.electric_printed);
			break;
		case NO_PAPER:
			// Retries stop once more than three print attempts have been made: the fourth failure
			// shows a final dialog whose button goes home; the first three only show a hint.
			if(signPrintCount > 3) { //打印超过三次仍未成功则提示并回主界面
				DialogUtil.showDialog(this, R.string.ecash_electric_sign_print_fail, R.string.send_voucher_error_send_again_cancel_upload, new Runnable() {
					@Override
					public void run() {
						gotoMainPage();
					}
				});
			} else {
				DialogUtil.showHint(this, R.string.electric_no_paper);
			}
			break;
		case FAIL:
			if(signPrintCount > 3) { //打印超过三次仍未成功则提示并回主界面
				DialogUtil.showDialog(this, R.string.ecash_electric_sign_print_fail, R.string.send_voucher_error_send_again_cancel_upload, new Runnable() {
					@Override
					public void run() {
						gotoMainPage();
					}
				});
			} else {
				DialogUtil.showHint(this,R.string.electric_sign_print_fail_again);
				// After a failed print, the SMS option is highlighted and its number row shown as
				// the alternative.
				showSignSend();
				showMobileNumberView();
			}
			break;
		}
	}

	@Override
	public void onReturnUpgradeFirmwareProgress(UMSSwipeBasic.UpgradeFirmwareInfo upgradeFirmwareInfo, String s) {

	}
}
