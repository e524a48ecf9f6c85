/*
 * Runs a password-reset screen where the user types an 11-digit mobile number, which triggers a
 * server lookup of a security question; the user then requests an SMS code, fills in the code, an
 * answer if a question came back, and a new password twice, and submits. The phone watcher resets
 * unipayId and hasQuestion on every edit, the lookup response sets them, and btnConfirm reads them
 * when building the reset request. The SMS resend countdown is mirrored in time_count, saved to
 * the "SP_VERSION_CODE" preferences on pause, and kept ticking there by a second timer so the
 * on-screen countdown can resume later. The confirm button is enabled only while every visible
 * required field holds text.
 */
package com.chinaums.mpos.activity.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.ForgotPasswordAction;
import com.chinaums.mpos.net.action.ForgotPwdSmsCodeAction;
import com.chinaums.mpos.net.action.QuerySecretQuestionAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.ClearEditText;

public class ForgotPasswordActivity extends AutoOrientationActivity {

	@AbIocView(id = R.id.widget32)
	private LinearLayout widget32;

	// 标题
	@AbIocView(id = R.id.head_title)
	private TextView title;

	// 顶部返回键
	@AbIocView(id = R.id.head_back, click = "btnClickBack")
	private ImageView forgotBack;

	// 手机号码
	@AbIocView(id = R.id.forgotpwd_phonenumber)
	private ClearEditText forgotPwdPhoneNumber;

	// 获取短信按钮
	@AbIocView(id = R.id.btn_getsms, click = "btnClickGetSms")
	private Button btnGetSms;

	// 短信验证码
	@AbIocView(id = R.id.forgotpwd_dxyzm)
	private ClearEditText smsVerificationVode;

	// 密保问题
	@AbIocView(id = R.id.forgotpwd_question)
	private EditText forgotPwdQuestion;

	// 答案内容
	@AbIocView(id = R.id.forgotpwd_answer)
	private ClearEditText forgotAnswer;

	// 新密码
	@AbIocView(id = R.id.forgotpwd_newpwd)
	private ClearEditText newPassWord;

	// 确认密码
	@AbIocView(id = R.id.forgotpwd_confirmpwd)
	private ClearEditText confirmPassWord;

	// 确定按钮
	@AbIocView(id = R.id.forgotpwd_btnconfirm, click = "btnConfirm")
	private Button btnConfirm;

	@AbIocView(id = R.id.linear_center1)
	private LinearLayout linear_center1;

	@AbIocView(id = R.id.empty_view)
	private TextView empty_view;

	@AbIocView(id = R.id.question_answer)
	private LinearLayout question_answer_ll;
	
	/**
	 * Remaining seconds of the SMS countdown as a decimal string, where "0" means no countdown;
	 * TimeCountdown updates it each tick and onPause saves it.
	 */
	private String time_count = "0";

	/**
	 * Filled from the lookup's usrsysid and sent as unipayId in the reset request; cleared
	 * whenever the phone number changes.
	 */
	public String unipayId = "";// 用户注册的id
	
	/**
	 * True only after the lookup returned a non-empty first question; decides whether the answer
	 * is validated in checkForm and sent in btnConfirm.
	 */
	public boolean hasQuestion = false;

	/**
	 * Null until a countdown starts in initActivity or after an SMS send; onResume rebuilds it
	 * only when it is non-null.
	 */
	private TimeCountdown timer;

	/**
	 * Each phone edit hides the question rows and clears lookup state first, so a stale question
	 * or id never survives a changed number.
	 */
	private TextWatcher forgotPwdTextChanged = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {
			int width;
			hasQuestion = false;
			unipayId = "";
			// On phone layouts the centre block gets weight 3.58 and an empty spacer fills the
			// place of the question rows; pad layouts just hide both.
			if (!Env.isPadVersion) {
				width = getResources().getDisplayMetrics().widthPixels;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, 0, (float) 3.58);
				linear_center1.setLayoutParams(lp);
				question_answer_ll.setVisibility(View.GONE);
				empty_view.setVisibility(View.VISIBLE);
			}else{
				question_answer_ll.setVisibility(View.GONE);
				empty_view.setVisibility(View.GONE);
			}
			if (null != arg0 && !"".equals(arg0)) {
				// Other lengths disable the SMS button without any request; at 11 characters
				// checkMobile still shows a hint and returns false for a number that fails its
				// check.
				if (arg0.length() == 11) {
					if (checkMobile()) {
						QuerySecretQuestionAction.ForgotPwdRequest forgetPwdRequest = new QuerySecretQuestionAction.ForgotPwdRequest();
						forgetPwdRequest.mobile = String.valueOf(arg0).trim();
						NetManager.requestServer(ForgotPasswordActivity.this,
								forgetPwdRequest, NetManager.TIMEOUT.NORMAL,QuerySecretQuestionAction.ForgotPwdResponse.class,new DefaultRequestCallback(){
									@Override
									public void onSuccess(Context context,BaseResponse resp){
										QuerySecretQuestionAction.ForgotPwdResponse respData = (QuerySecretQuestionAction.ForgotPwdResponse)resp;
										// The id is kept even when no question comes back, so the
										// reset request can still carry it.
										unipayId = respData.usrsysid;
										if(Common.hasValue(respData.question1)){
											int width;
											if (!Env.isPadVersion) {
												width = getResources().getDisplayMetrics().widthPixels;
												// Weight grows to 5.38 so the centre block has room
												// for the question and answer rows.
												LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, 0, (float) 5.38);
												linear_center1.setLayoutParams(lp);
												question_answer_ll.setVisibility(View.VISIBLE);
												empty_view.setVisibility(View.GONE);
												forgotPwdQuestion.setText(respData.question1);// 将问题赋给控件
											}else{
												question_answer_ll.setVisibility(View.VISIBLE);
												forgotPwdQuestion.setText(respData.question1);// 将问题赋给控件
											}
											hasQuestion = true;
										}
									}
									
									@Override
									public void onError(Context context,String errorCode,String errorMsg,BaseResponse resp){
										// Clearing the phone field fires this watcher again with
										// empty text, which hides the question rows and resets the
										// lookup state.
										btnGetSms.setEnabled(false);
										forgotPwdPhoneNumber.setText("");
										super.onError(context, errorCode, errorMsg, resp);
									}
									
									@Override
									public void onTimeout(Context context){
										btnGetSms.setEnabled(false);
										forgotPwdPhoneNumber.setText("");
										super.onTimeout(context);
									}	
						});
					}
				} else {
					btnGetSms.setEnabled(false);
				}
			}
		}
	};

	@Override
	protected void initActivity(int orientation) {
		// The layout must be set before listeners are attached to its views.
		setContentView(R.layout.activity_forgot_password);
		forgotPwdPhoneNumber.addTextChangedListener(forgotPwdTextChanged);
		title.setText(R.string.forgotpwd_title);
		// Mode 0 is MODE_PRIVATE, the same file onPause and TimeCountdown2 write to.
		SharedPreferences preferences = getSharedPreferences(
				"SP_VERSION_CODE", 0);
		// 读取剩余的倒数秒数
		String time = preferences.getString(
				"STRING_FORGOTPWD_KEY", "0");
		// A saved "42" starts a 42000 ms timer ticking every second; "0" or an empty value starts
		// nothing.
		if (!"0".equals(time) && !"".equals(time)) {
			timer = new TimeCountdown(Long.parseLong(time) * 1000, 1000);
			timer.start();
		}
		addTextChangeLinstener();
	}

	/**
	 * Every input gets the same watcher, so the confirm button is re-evaluated after an edit to
	 * any field.
	 */
	private void addTextChangeLinstener() {
		addTextChangeListener(forgotPwdPhoneNumber, btnConfirm);
		addTextChangeListener(smsVerificationVode, btnConfirm);
		addTextChangeListener(forgotPwdQuestion, btnConfirm);
		addTextChangeListener(forgotAnswer, btnConfirm);
		addTextChangeListener(newPassWord, btnConfirm);
		addTextChangeListener(confirmPassWord, btnConfirm);
	}

	private boolean hasTextInput() {
		// Question and answer count as required only while their rows are visible; when hidden,
		// the other four fields decide alone.
		return hasTextInput(forgotPwdPhoneNumber)
				&& hasTextInput(smsVerificationVode)
				&& ( (question_answer_ll.getVisibility() != View.VISIBLE) || (hasTextInput(forgotPwdQuestion) && hasTextInput(forgotAnswer)) )
				&& hasTextInput(newPassWord)
				&& hasTextInput(confirmPassWord);
	}

	private boolean hasTextInput(EditText edit) {
		// A null field counts as empty.
		return (edit != null) && edit.getText().toString().length() > 0;
	}

	private void addTextChangeListener(final EditText edit, final Button btn) {
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Enables confirm when all required fields have text and disables it otherwise.
				if (hasTextInput()) {
					btn.setEnabled(true);
				} else if (!hasTextInput()) {
					btn.setEnabled(false);
				}
			}
		});
	}

	// 返回键
	public void btnClickBack(View v) {
		this.finishForgotPwd();
	}

	@Override
	protected void onPause() {
		// Saves the remaining seconds, then starts TimeCountdown2 from them so the saved value
		// keeps falling while the page is away, and cancels the on-screen timer so it stops
		// touching the button.
		super.onPause();
		// 数据存到共享偏好
		SharedPreferences sp = this.getSharedPreferences(
				"SP_VERSION_CODE", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("STRING_FORGOTPWD_KEY", time_count);
		editor.commit();

		// 离开页面后继续倒数并记录剩余秒数
		TimeCountdown2 tcd2 = new TimeCountdown2(
				Long.parseLong(time_count) * 1000, 1000);
		tcd2.start();
		if (timer != null) {
			timer.cancel();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the on-screen countdown from the remaining seconds kept while the page was hidden.
		if (timer != null) {
			timer.cancel();
			String time = getSharedPreferences("SP_VERSION_CODE",
					MODE_PRIVATE).getString("STRING_FORGOTPWD_KEY", "0");
			timer = new TimeCountdown(Long.parseLong(time) * 1000, 1000);
			timer.start();
		}
	}

	public void finishForgotPwd() {
		this.finish();
	}

	// 获取短信
	public void btnClickGetSms(View v) {
		// 判断手机号码
		if (checkMobile()) {
			try {
				ForgotPwdSmsCodeAction.SmsRequest smsRequest = new ForgotPwdSmsCodeAction.SmsRequest();
				smsRequest.mobile = String.valueOf(forgotPwdPhoneNumber
						.getText()).trim();
				NetManager.requestServer(this, smsRequest, NetManager.TIMEOUT.NORMAL,
						ForgotPwdSmsCodeAction.SmsResponse.class,
						new DefaultRequestCallback() {
							@Override
							public void onSuccess(Context context,
									BaseResponse baseResp) {
								DialogUtil.showHint(context, R.string.checkMsg);
								// A successful send locks the button for 60 seconds, counting down
								// once per second.
								timer = new TimeCountdown(60000, 1000);
								timer.start();
							}
						});
			} catch (Exception e) {
				MyLog.i("系统出现异常！");
				e.printStackTrace();
			}
		}
	}

	// 确认
	public void btnConfirm(View v) {
		// checkForm shows its own hint for the first failing field.
		if (checkForm()) {
			ForgotPasswordAction.ForgotPwdRequest forgetPwdRequest = new ForgotPasswordAction.ForgotPwdRequest();
			forgetPwdRequest.unipayId = unipayId;
			forgetPwdRequest.mobile = String.valueOf(forgotPwdPhoneNumber
					.getText()).trim();
			// Only the new password goes through SecurityManager.encryptPassword; the confirmation
			// copy is only compared locally in checkForm.
			forgetPwdRequest.newPass = com.chinaums.mpos.app.SecurityManager
					.encryptPassword(String.valueOf(newPassWord.getText()).trim());
			forgetPwdRequest.vCode = String.valueOf(smsVerificationVode
					.getText()).trim();
			// The answer is sent only when a question was shown, otherwise as an empty string.
			if(hasQuestion){
				forgetPwdRequest.answer1 = String.valueOf(forgotAnswer.getText()).trim();
			}else{
				forgetPwdRequest.answer1 = "";
			}
			
			NetManager.requestServer(this, forgetPwdRequest, NetManager.TIMEOUT.NORMAL,
					ForgotPasswordAction.ForgotPwdResponse.class, new DefaultRequestCallback() {
						@Override
						public void onSuccess(Context context,BaseResponse resp) {
							// run() is called directly after the hint, so the activity finishes
							// right away without waiting for the hint to be dismissed.
							MyRunnable run = new MyRunnable();
							DialogUtil.showHint(context, R.string.pswChangeSuccess);
							run.run();
						}
						
						@Override
						public void onError(Context context,String errorCode,String errorMsg,BaseResponse resp){
							super.onError(context, errorCode, errorMsg, resp);
						}
						
						@Override
						public void onTimeout(Context context){
							super.onTimeout(context);
						}
					});
		}
	}

	/**
	 * 校验表单内容
	 */
	public boolean checkForm() {
		// Checks fields in order and stops at the first failure with a hint: phone, a
		// six-character SMS code, the answer when hasQuestion, a new password of 8 to 20
		// characters that passes Common.checkPassWord, then a matching confirmation. For example,
		// "abcd1234" passes the length check and then depends on checkPassWord.
		try {
			if (checkMobile()) {
				String yzm = String.valueOf(smsVerificationVode.getText())
						.trim();
				if ("".equals(yzm)) {
					DialogUtil.showHint(this, R.string.checkMsgError);
					smsVerificationVode.requestFocus();
				} else if (yzm.length() != 6) {
					DialogUtil.showHint(this, R.string.checkMsgError);
					smsVerificationVode.requestFocus();
				} else {
						String answer = String.valueOf(forgotAnswer.getText())
								.trim();
						if (hasQuestion && "".equals(answer)) {
							DialogUtil.showHint(this, R.string.inputAnswer);
							forgotAnswer.requestFocus();
						} else {
							String pwd = String.valueOf(newPassWord.getText())
									.trim();

							if ("".equals(pwd)) {
								DialogUtil.showHint(this,
										R.string.confirmPSW);
								newPassWord.requestFocus();
							} else if (pwd.length() < 8) {
								DialogUtil.showHint(this,
										R.string.confirmPSW);
							} else if (pwd.length() > 20) {
								DialogUtil.showHint(this,
										R.string.confirmPSW);
							} else {
								if (!Common.checkPassWord(pwd)) {
									DialogUtil.showHint(this,
											R.string.text_passowrd_check);
								} else {
									String cofpwd = String
											.valueOf(
													confirmPassWord.getText())
											.trim();
									if ("".equals(cofpwd)) {
										DialogUtil
												.showHint(this,
														R.string.confirmPSW);
										confirmPassWord.requestFocus();
									} else if (!pwd.equals(cofpwd)) {
										DialogUtil
												.showHint(this,
														R.string.twoTimesPSW);
										confirmPassWord.requestFocus();
									} else {
										return true;
									}
								}
							}
						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}

	public boolean checkMobile() {
		try {
			// The SMS button starts disabled and is re-enabled only when the number passes.
			btnGetSms.setEnabled(false);
			// 获取手机号码
			String phoneNumber = String.valueOf(forgotPwdPhoneNumber.getText())
					.trim();
			if ("".equals(phoneNumber)) {
				DialogUtil.showHint(this, R.string.inputRightPhoneNum);
				forgotPwdPhoneNumber.requestFocus();
			} else if (phoneNumber.length() != 11) {
				DialogUtil.showHint(this, R.string.inputRightPhoneNum);
			} else {
				if (!Common.checkMobilePhone(phoneNumber)) {
					DialogUtil.showHint(this, R.string.inputRightPhoneNum);
				} else {
					btnGetSms.setEnabled(true);
					return true;
				}
			}
		} catch (Exception e) {
			MyLog.i("手机号码校验出现异常！");
			e.printStackTrace();
			btnGetSms.setEnabled(true);
			return true;
		}
		return false;
	}

	public void hasQuestion() {

	}

	/**
	 * Finishes the activity when run; used after a successful reset.
	 */
	public class MyRunnable implements Runnable {

		@Override
		public void run() {
			ForgotPasswordActivity.this.finishForgotPwd();
		}

	}

	/**
	 * Drives the SMS button while the page is visible and mirrors the remaining seconds into
	 * time_count. It toggles clickability, not the enabled state, so a button disabled by
	 * checkMobile stays disabled after the countdown ends.
	 */
	class TimeCountdown extends CountDownTimer {

		public TimeCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnGetSms.setText(getResources().getString(R.string.user_aquire));
			btnGetSms.setClickable(true);
			time_count = "0";
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetSms.setClickable(false);
			// Integer division drops the fraction, so 42999 ms shows as 42.
			btnGetSms.setText(millisUntilFinished / 1000
					+ getResources().getString(R.string.sencond));
			time_count = String.valueOf(millisUntilFinished / 1000);
		}
	}

	// 页面暂停后继续倒数，并把剩余秒数写入共享偏好
	class TimeCountdown2 extends CountDownTimer {

		public TimeCountdown2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Writing "0" at the end stops initActivity from restarting a countdown on the next
			// launch.
			SharedPreferences.Editor editor = getSharedPreferences(
					"SP_VERSION_CODE", MODE_PRIVATE).edit();
			editor.putString("STRING_FORGOTPWD_KEY", "0");
			editor.commit();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick overwrites STRING_FORGOTPWD_KEY with the whole seconds left, provided the
			// value read under "STRING_KEY" (default "0") is not empty.
			SharedPreferences sp2 = getSharedPreferences(
					"SP_VERSION_CODE", MODE_PRIVATE);
			String string = sp2.getString(
					"STRING_KEY", "0");
			if (!"".equals(string)) {
				SharedPreferences sp = getSharedPreferences(
						"SP_VERSION_CODE", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("STRING_FORGOTPWD_KEY",
						String.valueOf(millisUntilFinished / 1000));
				editor.commit();
			}

		}
	}

}
