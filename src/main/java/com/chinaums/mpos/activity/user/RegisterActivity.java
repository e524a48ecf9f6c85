/*
 * Runs the registration form: phone number, SMS code, password, confirmation and agreement tick.
 * The register button is enabled only while all four fields are non-empty and the agreement is
 * ticked. The get-SMS button follows the phone format check. A successful SMS request starts a
 * 60-second countdown on that button. The countdown survives pausing through the SP_VERSION_CODE
 * preferences: onPause stores the remaining seconds and starts TimeCountdown2, which keeps
 * rewriting them. onResume cancels that writer and restarts the visible countdown from the stored
 * value. Protocol names in the agreement text become links that open RegisterHelpActivity.
 */
package com.chinaums.mpos.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.RegisterAction;
import com.chinaums.mpos.net.action.RegisterSmsCodeAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends AutoOrientationActivity {

	@AbIocView(click = "shopkeeperLogin", id = R.id.shopkeeperLogin)
	private TextView shopkeeperLogin;

	@AbIocView(id = R.id.register_sjhm)
	private ClearEditText registerPhoneNumber;
	@AbIocView(click = "btnClickGetSms", id = R.id.btn_getsms)
	private Button btnGetSms;

	@AbIocView(id = R.id.register_dxyzm)
	private ClearEditText registerSmsCaptcha;

	@AbIocView(id = R.id.register_password)
	private ClearEditText registerPassWord;
	@AbIocView(id = R.id.register_qrmm)
	private ClearEditText registerConfirmPwd;

	@AbIocView(id = R.id.checkBox_container)
	private LinearLayout checkBox_container;
	@AbIocView(id = R.id.register_protocol)
	private TextView textAgreement;
	@AbIocView(click = "clickCheckAgreement", id = R.id.register_agreement)
	private ImageView registerAgreement;

	@AbIocView(click = "btnClickRegister", id = R.id.btn_register)
	private Button btnRegister;

	@AbIocView(click = "btnClickRegisterBack", id = R.id.head_back)
	private ImageView registerBack;

	@AbIocView(id = R.id.head_title)
	private TextView title;
	private @AbIocView(id = R.id.over_Layout)TextView overLayout;
	/**
	 * The visible countdown on the get-SMS button. It is created on SMS success or in onResume,
	 * and cancelled in onPause.
	 */
	private TimeCountdown timer = null;
	/**
	 * The background countdown that runs while the screen is paused. It is replaced on each
	 * onPause and cancelled in onResume.
	 */
	private TimeCountdown2 tcd2 = null;
	/** 送短信验证码倒计时 */
	private String timeCount = "0";

	@Override
	protected void initActivity(int orietation) {
		setContentView(R.layout.activity_register);
		// The agreement starts unticked, which matches the register button starting disabled.
		registerAgreement.setSelected(false);

		btnRegister.setEnabled(false);// 初始化注册按钮一定是不能点击的
		title.setText(R.string.user_register);
		addTextChangeLinstener();// 加入输入框事件监听

		// 设置协议提示的点击提示
		setProtocolHint();
	}

	private void addTextChangeLinstener() {
		// All four fields share the same watcher logic, so an edit in any of them re-evaluates
		// both buttons.
		addTextChangeListener(registerPhoneNumber, btnRegister);
		addTextChangeListener(registerSmsCaptcha, btnRegister);
		addTextChangeListener(registerPassWord, btnRegister);
		addTextChangeListener(registerConfirmPwd, btnRegister);
	}

	/**
	 * 注册成功后关闭注册页面
	 */
	public class MyRunnable implements Runnable {
		/**
		 * Called synchronously from the register success callback, so the screen closes right
		 * after the success hint is shown.
		 */
		public void run() {
			finishRegister();
		}
	}

	/**
	 * 短信验证码计时器
	 */
	class TimeCountdown extends CountDownTimer {

		/**
		 * btnClickGetSms passes 60000 and 1000, which gives roughly one tick per second for a
		 * minute.
		 */
		public TimeCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetSms.setText(RegisterActivity.this.getResources().getString(
					R.string.user_aquire));
			// Only the clickable flag is toggled by the countdown. The enabled flag is driven
			// separately by the phone format check in the text watcher.
			btnGetSms.setClickable(true);
			timeCount = "0";
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetSms.setClickable(false);
			// Integer division truncates. For example, 59600 ms remaining shows 59 followed by the
			// seconds suffix.
			btnGetSms.setText(millisUntilFinished / 1000
					+ RegisterActivity.this.getResources().getString(
							R.string.sencond));
			// The last tick value is what onPause persists. onFinish resets it to "0".
			timeCount = String.valueOf(millisUntilFinished / 1000);
		}
	}

	class TimeCountdown2 extends CountDownTimer {

		public TimeCountdown2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Rewrites the remaining seconds on every tick so onResume can continue where the time
			// actually is. For example, pausing at 42 seconds and returning 12 seconds later reads
			// back about 30.
			SharedPreferences sp = RegisterActivity.this.getSharedPreferences(
					"SP_VERSION_CODE", Context.MODE_PRIVATE);
			if (!"".equals(sp.getString("STRING_KEY", "0"))) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("STRING_REGISTER_KEY",
						String.valueOf(millisUntilFinished / 1000));
				editor.commit();
			}
		}
	}

	/**
	 * 恢复验证码倒计时
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());

		super.onResume();
		// The background writer is stopped before the stored value is read, so it cannot overwrite
		// the count once the visible timer takes over.
		if (tcd2 != null) {
			tcd2.cancel();
			tcd2 = null;
		}
		SharedPreferences sp = this.getSharedPreferences("SP_VERSION_CODE",
				Context.MODE_PRIVATE);
		String count = sp.getString("STRING_REGISTER_KEY", "0");
		// "0" means no countdown is pending. Otherwise the stored seconds become milliseconds, for
		// example "30" gives a 30000 ms timer.
		if (!"0".equals(count) && !"".equals(count)) {
			timer = new TimeCountdown(Long.parseLong(count) * 1000, 1000);
			timer.start();
		}
	}
	
	

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());

		super.onPause();
		SharedPreferences sp = this.getSharedPreferences("SP_VERSION_CODE",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Saves the last tick value, or "0" after the countdown finished or never started.
		editor.putString("STRING_REGISTER_KEY", timeCount);
		editor.commit();
		// timeCount only ever holds digits written by onTick or the reset "0", so it parses to
		// seconds. A value of "0" gives a zero-length countdown.
		tcd2 = new TimeCountdown2(Long.parseLong(timeCount)
				* 1000, 1000);
		tcd2.start();

		// The visible timer is cancelled because TimeCountdown2 now tracks the remaining time.
		if (timer != null) {
			timer.cancel();
		}
		MobclickAgent.onEvent(this, "syt_zc");
	}

	/**
	 * 注册按钮
	 * 
	 */
	public void btnClickRegister(View v) {

		// beforeCheck shows its own hint for the first failing check, so nothing more is shown
		// here on failure.
		if (beforeCheck()) {

			MobclickAgent.onEvent(this, "syt_zc_qr");// 点击注册确认按钮

			// The mobile number and SMS code are sent trimmed. The trimmed password goes through
			// SecurityManager.encryptPassword before it is sent.
			RegisterAction.RegisterRequest registerRequest = new RegisterAction.RegisterRequest();
			// 发送手机号码
			registerRequest.mobile = String.valueOf(registerPhoneNumber
					.getText()).trim();
			// 发送密码
			registerRequest.pass = com.chinaums.mpos.app.SecurityManager
					.encryptPassword(String.valueOf(registerPassWord.getText())
							.trim());
			// 发送短信验证码
			registerRequest.vCode = String.valueOf(registerSmsCaptcha.getText())
					.trim();

			// The error and timeout overrides only delegate to the default callback handling.
			NetManager.requestServer(this, registerRequest,
					NetManager.TIMEOUT.NORMAL, RegisterAction.RegisterResponse.class,
					new DefaultRequestCallback() {
						@Override
						public void onSuccess(Context context,
								BaseResponse resp) {
							// The hint is shown and the activity is then finished immediately, on
							// the same thread.
							MyRunnable run = new MyRunnable();
							DialogUtil.showHint(context,
									R.string.registerSuccess);
							run.run();
						}

						@Override
						public void onError(Context context,
								String errorCode, String errorMsg,
								BaseResponse resp) {
							super.onError(context, errorCode, errorMsg, resp);
						}
						
						@Override
						public void onTimeout(Context context) {
							
							super.onTimeout(context);
						}
					});
		}
	}

	/***********************************************************************************
	 * description：点击商户协议
	 ***********************************************************************************
	 */
	public void setProtocolHint() {
		// The spannable is built from the agreement text already in the layout, so the keywords
		// must appear in that text to become links.
		SpannableString s = new SpannableString(textAgreement.getText()
				.toString());
		String[] keywords = { getString(R.string.register_protocol1),
				getString(R.string.register_protocol2),
				getString(R.string.register_protocol3) };
		for (int i = 0; i < keywords.length; i++) {
			// Each protocol name is compiled as a regular expression, and every match of it gets
			// its own span.
			Pattern p = Pattern.compile(keywords[i]);
			Matcher m = p.matcher(s);
			while (m.find()) {
				int start = m.start();
				int end = m.end();

				// The matched text travels as protocol_name. RegisterHelpActivity uses it both for
				// the title and to choose the page URL.
				Intent intent = new Intent(this, RegisterHelpActivity.class);
				intent.putExtra("protocol_name", s.subSequence(start, end)
						.toString());
				s.setSpan(new IntentSpan(intent), start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		textAgreement.setText(s);
		// LinkMovementMethod is what routes taps to the ClickableSpans. Without it, the links
		// would not respond.
		textAgreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * True only when all four fields contain at least one character. Spaces count here, although
	 * beforeCheck trims before validating.
	 */
	private boolean hasTextInput() {
		return hasTextInput(registerPhoneNumber)
				&& hasTextInput(registerSmsCaptcha)
				&& hasTextInput(registerPassWord)
				&& hasTextInput(registerConfirmPwd);
	}

	private boolean hasTextInput(EditText edit) {
		return edit != null && edit.getText().toString().length() > 0;
	}

	public class IntentSpan extends ClickableSpan {

		private Intent mIntent;

		public IntentSpan(Intent intent) {
			mIntent = intent;
		}

		@Override
		public void onClick(View widget) {
			// Clearing the highlight colour keeps the tapped span from being painted with the
			// TextView selection colour.
			if (widget instanceof TextView) {
				((TextView) widget).setHighlightColor(Color.TRANSPARENT); // prevent
																			// span
																			// highlight
																			// replace
																			// textview
																			// hightlight
			}
			Context context = widget.getContext();
			context.startActivity(mIntent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Links are drawn blue and underlined, with no shadow and a transparent background.
			ds.setColor(Color.parseColor("#0000ff"));
			ds.clearShadowLayer();
			ds.setUnderlineText(true);
			ds.bgColor = 0x00000000;
		}

	}

	/**
	 * Unticking always disables registration. Ticking enables it only if all four fields already
	 * have text.
	 */
	public void clickCheckAgreement(View v) {
		if (registerAgreement.isSelected()) {
			registerAgreement.setSelected(false);
			btnRegister.setEnabled(false);
		} else {
			registerAgreement.setSelected(true);
			if (hasTextInput()) {
				btnRegister.setEnabled(true);
			}
		}
	}

	public void addTextChangeListener(EditText edit, final Button btn) {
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
				// When the fields are filled but the agreement is unticked, the button state is
				// left unchanged. It can only have been enabled while the agreement was ticked.
				if (hasTextInput() && registerAgreement.isSelected()) {
					btn.setEnabled(true);
				} else if (!hasTextInput()) {
					btn.setEnabled(false);
				}

				// Uses the untrimmed phone text. This runs on edits to any of the four fields, not
				// only the phone field.
				if (Common.checkMobilePhone(registerPhoneNumber.getText()
						.toString())) {
					// 手机号格式正确，获取验证码可用
					btnGetSms.setEnabled(true);
				} else {
					btnGetSms.setEnabled(false);
				}
			}

		});
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
	}

	/**
	 * 注册返回按钮
	 */
	public void btnClickRegisterBack(View v) {
		this.finishRegister();
	}

	public void finishRegister() {
		this.finish();
	}

	/***
	 * 
	 * 点击商户登录页面
	 * 
	 * 
	 */
	public void shopkeeperLogin(View v) {

	}

	/**
	 * 获取短信验证码
	 * 
	 */
	public void btnClickGetSms(View v) {

		// 校验手机号码
		if (checkMobile()) {

			// 获取短信验证码,封装请求短信的实体
			RegisterSmsCodeAction.SmsRequest smsRequest = new RegisterSmsCodeAction.SmsRequest();
			// 发送手机号码
			smsRequest.mobile = String.valueOf(registerPhoneNumber.getText())
					.trim();

			// Failures go to the default callback handling. Only success shows the hint and starts
			// the 60-second countdown.
			NetManager.requestServer(this, smsRequest,
					NetManager.TIMEOUT.NORMAL, RegisterSmsCodeAction.SmsResponse.class,
					new DefaultRequestCallback() {
						@Override
						public void onSuccess(Context context,
								BaseResponse resp) {
							DialogUtil.showHint(context, R.string.checkMsg);
							timer = new TimeCountdown(60000, 1000);
							timer.start();
						}
					});
		}
	}

	/**
	 * 注册信息校验
	 * 
	 */
	public boolean beforeCheck() {
		// Checks run in this order: phone number, then an SMS code of exactly 6 characters, then a
		// password of 8 to 20 characters that passes Common.checkPassWord, then a matching
		// non-empty confirmation, then the agreement tick. The first failure shows a hint and
		// returns false.
		try {

			// 校验手机号码
			if (true != checkMobile()) {
				return false;
			}

			// 手机短信验证码

			String vCode = String.valueOf(registerSmsCaptcha.getText()).trim();

			if ("".equals(vCode)) {
				DialogUtil.showHint(this, R.string.checkMsgError);
				registerSmsCaptcha.requestFocus();
				return false;
			}
			// For example, a 5-character code such as "12345" is rejected with the same hint as an
			// empty one.
			if (vCode.length() != 6) {
				DialogUtil.showHint(this, R.string.checkMsgError);
				registerSmsCaptcha.requestFocus();
				return false;
			}

			// 密码判断
			String pwd = String.valueOf(registerPassWord.getText()).trim();

			if ("".equals(pwd)) {
				DialogUtil.showHint(this, R.string.confirmPSW);
				registerPassWord.requestFocus();
				return false;
			}

			// The length is measured after trimming. For example, 7 characters fail, while both 8
			// and 20 pass.
			if (pwd.length() < 8) {
				DialogUtil.showHint(this, R.string.confirmPSW);
				return false;
			}
			if (pwd.length() > 20) {
				DialogUtil.showHint(this, R.string.confirmPSW);
				return false;
			}
			if (pwd.length() != 0 && !Common.checkPassWord(pwd)) {
				DialogUtil.showHint(this, R.string.text_passowrd_check);
				return false;
			}
			// 确认密码判断
			String pwdConfirm = String.valueOf(registerConfirmPwd.getText())
					.trim();
			if ("".equals(pwdConfirm)) {
				DialogUtil.showHint(this, R.string.confirmPSW);
				registerConfirmPwd.requestFocus();
				return false;
			}

			// The comparison is exact and case-sensitive on the trimmed values.
			if (!pwd.equals(pwdConfirm)) {
				DialogUtil.showHint(this, R.string.twoTimesPSW);
				registerConfirmPwd.requestFocus();
				return false;
			}

			if (!registerAgreement.isSelected()) {
				DialogUtil.showHint(this, R.string.selectAgreement);
				return false;
			}

		} catch (Exception e) {
			MyLog.i("注册信息验证出现异常！");
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 手机号码校验
	 * 
	 */
	public boolean checkMobile() {

		// The trimmed number must be non-empty, exactly 11 characters long and accepted by
		// Common.checkMobilePhone. Each failure shows the same hint.
		try {

			// 手机号码判断
			String phoneNumber = String
					.valueOf(registerPhoneNumber.getText()).trim();

			if ("".equals(phoneNumber)) {
				DialogUtil.showHint(this, R.string.inputRightPhoneNum);
				registerPhoneNumber.requestFocus();
				return false;
			}
			// For example, a 10-digit number fails here before the format check runs.
			if (phoneNumber.length() != 11) {
				DialogUtil.showHint(this, R.string.inputRightPhoneNum);
				return false;
			}
			if (!Common.checkMobilePhone(phoneNumber)) {
				DialogUtil.showHint(this, R.string.inputRightPhoneNum);
				return false;

			}
		} catch (Exception e) {
			MyLog.i("手机验证出现异常！");
			e.printStackTrace();
		}

		return true;
	}

}
