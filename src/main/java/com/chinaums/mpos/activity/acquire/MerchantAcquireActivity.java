/*
 * Turns a calculator-style keypad into a payment amount and starts the payment flow chosen by the
 * "acquireType" intent extra. Digits build the string `current`, and "+" moves it into the `steps`
 * list. `getCount` sums both, `updateCal` shows the expression, and `updateView` shows the total
 * with a ￥ prefix. The pay button reads that displayed total. "bankcard" and "bscanc" book an
 * order, then open the card-swipe or scanner screen. "cscanb" asks the server for a QR code.
 * `onActivityResult` routes the result to a voucher screen, a toast or `finish`.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.business.presenter.QRCodeActivity;
import com.chinaums.mpos.common.util.StringUtil;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.AcquireOrderAction;
import com.chinaums.mpos.net.action.GetQRCodeAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.google.zxing.client.activity.MipcaActivityCapture;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 商户收款页
 */
public class MerchantAcquireActivity extends AutoOrientationActivity {

	/**
	 * Pay-type values passed to bookOrder and tested in gotoPayAcitity; the analytics branches in
	 * bookOrder test the literals 0 and 1, which match BOXPAY and MOBILEPAY.
	 */
	private static final int MOBILEPAY = 1;
	private static final int BOXPAY = 0;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; the QR-code
	 * and mobile-pay codes share one branch there.
	 */
	public static final int MECHANT_QR_CODE_REQUEST = 4; //二维码收款界面
	public static final int MECHANT_BOX_REQUEST = 3; //刷卡收款界面
	public static final int MECHANT_MOBILE_PAY_REQUEST = 5; //手机 — 手机收款界面

	// 拼接计算式的List，就是你按计算符前的过程，加减后的结果
	private ArrayList<String> steps;
	// 当前计算字符串，就是你在屏幕上输入的字符
	private String current;
	/**
	 * Stays null until the addMemo dialog returns text; bookOrder and gotoPayAcitity send it as
	 * the remark with newlines removed, while queryCode sends no remark.
	 */
	private String memoStr = null;

	@AbIocView(id = R.id.head_title)
	private TextView tvTitle;
	@AbIocView(id = R.id.head_back, click = "btnClick")
	private ImageView headBack;
	@AbIocView(id = R.id.head_ivRight, click = "btnClick")
	private ImageView ivTitleRight;
	
	@AbIocView(id = R.id.aquire_memo, click = "addMemo")
	private ImageView btnMemo;
	
	@AbIocView(id = R.id.iv_mer_pay)
	private ImageView ivAcquirePay;
	@AbIocView(id = R.id.tv_mer_pay)
	private TextView tvAcquirePay;
	
	@AbIocView(id = R.id.tv_merchant_aquire_account)
	private TextView mTvAmout;

	@AbIocView(id = R.id.btn_num_one, click = "btnClick")
	private Button mBtnOne;
	@AbIocView(id = R.id.btn_num_two, click = "btnClick")
	private Button mBtnTwo;
	@AbIocView(id = R.id.btn_num_three, click = "btnClick")
	private Button mBtnThree;
	@AbIocView(id = R.id.btn_num_four, click = "btnClick")
	private Button mBtnFour;
	@AbIocView(id = R.id.btn_num_five, click = "btnClick")
	private Button mBtnFive;
	@AbIocView(id = R.id.btn_num_six, click = "btnClick")
	private Button mBtnSix;
	@AbIocView(id = R.id.btn_num_seven, click = "btnClick")
	private Button mBtnSeven;
	@AbIocView(id = R.id.btn_num_eight, click = "btnClick")
	private Button mBtnEight;
	@AbIocView(id = R.id.btn_num_nine, click = "btnClick")
	private Button mBtnNine;
	@AbIocView(id = R.id.btn_num_zero, click = "btnClick")
	private Button mBtnZero;
	
	@AbIocView(id = R.id.btn_num_double_zero, click = "btnClick")
	private Button mBtnDoubleZero;
	@AbIocView(id = R.id.btn_num_Add, click = "btnClick")
	private Button mBtnAdd;// 加号
	@AbIocView(id = R.id.btn_num_dot, click = "btnClick")
	private ImageButton mIBtnPoint;// 小数点

	@AbIocView(id = R.id.btn_num_delete, click = "btnClick", longClick = "btnLongClick")
	private ImageButton mIBtnDel;// 删除

	@AbIocView(id = R.id.btn_merchant_acquire_pay, click = "btnClick")
	private LinearLayout llAcquirePay; //底部可点击按钮

	@AbIocView(id = R.id.tv_calculateProcess)
	private TextView tvCalculateProcess; // 输入金额的记录

	@AbIocView(id = R.id.scrollView)
	private HorizontalScrollView hScrollView;

	/**
	 * Read once in the constructor; when it is null, the order request carries no employee field.
	 */
	private Casher clerk;

	/**
	 * Set in initActivity from the intent; only "bscanc", "bankcard" and "cscanb" change the UI,
	 * and any other value, null or empty leaves the layout defaults and makes the pay button do
	 * nothing after validation.
	 */
	private String acquireType;

	// 构造方法
	public MerchantAcquireActivity() {
		// The casher is captured at construction, so a later change in SessionManager is not seen
		// by this screen.
		this.clerk = SessionManager.getCasher();
		current = "";
		steps = new ArrayList<String>();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void initActivity(int orietation) {
		this.setAbContentView(R.layout.activity_merchant_aquire);
		
		// The icon and label of the pay button follow the requested mode; a missing or unknown
		// mode leaves them as the layout defines them.
		acquireType = getIntent().getStringExtra("acquireType");
		if (acquireType == null || "".equals(acquireType)) {
		} else if ("bscanc".equals(acquireType)) {
			ivAcquirePay.setImageResource(R.drawable.png_mer_bscanc);
			tvAcquirePay.setText(R.string.phone_pay_swipe);
		} else if ("bankcard".equals(acquireType)) {
			ivAcquirePay.setImageResource(R.drawable.png_mer_bankcard);
			tvAcquirePay.setText(R.string.bank_card);
		} else if ("cscanb".equals(acquireType)) {
			ivAcquirePay.setImageResource(R.drawable.png_mer_cscanb);
			tvAcquirePay.setText(R.string.qrcode);
		}
	}

	@Override
	protected void initAbTitleBar(AbTitleBar mAbTitleBar) {
		// The library title bar is hidden and the layout's own header views are used instead; this
		// method reads the acquireType stored by initActivity, so a title is set only if
		// initActivity has already run.
		mAbTitleBar.setVisibility(View.GONE);
		if (acquireType == null || "".equals(acquireType)) {
		} else if ("bscanc".equals(acquireType)) {
			tvTitle.setText(R.string.acquire_bscanc);
		} else if ("bankcard".equals(acquireType)) {
			tvTitle.setText(R.string.acquire_bankcard);
		} else if ("cscanb".equals(acquireType)) {
			tvTitle.setText(R.string.acquire_cscanb);
			// The right-hand header icon is shown only in "cscanb" mode; clicking it calls
			// goToMyQRCode.
			ivTitleRight.setVisibility(View.VISIBLE);
			ivTitleRight.setImageResource(R.drawable.selector_mer_cscanb_fixed);
		}
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	
	@Override
    protected void onResume() {
		// onPageStart and onPageEnd are paired by the same simple class name so the analytics page
		// span matches.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        super.onPause();
    }

	/**
	 * Single click handler for every view bound with click = "btnClick"; each digit button,
	 * including the "00" key, passes its own label text to inputNum.
	 */
	public void btnClick(View v) {
		if (v == mBtnOne || v == mBtnTwo || v == mBtnThree || v == mBtnFour
				|| v == mBtnFive || v == mBtnSix || v == mBtnSeven
				|| v == mBtnEight || v == mBtnNine || v == mBtnZero 
				|| v == mBtnDoubleZero) {
			// 点击数字
			Button btn = (Button) v;
			inputNum(btn.getText() + "");
		} else if (v == mIBtnPoint) {
			// 点击小数点
			inputPoint();
		} else if (v == mIBtnDel) {
			// 点击删除
			inputDelete();
		} else if (v == mBtnAdd) {
			// 点击加号
			inputPlus();
		} else if (v == headBack) {
			this.finish();
		} else if (v == ivTitleRight) {
			goToMyQRCode();
		} else if (v == llAcquirePay) {
			// The total is checked here from getCount, but the request methods read the displayed
			// amount text, whose first character is the ￥ sign that they strip with substring(1).
			String money = getCount() + "";
			if (!Common.checkMoney(money)) {
				showToast(getResources().getString(R.string.input_valid_money));
			} else if (acquireType == null || "".equals(acquireType)) {
			} else if ("bscanc".equals(acquireType)) {
				bookOrder(mTvAmout.getText().toString(), MOBILEPAY);
			} else if ("bankcard".equals(acquireType)) {
				bookOrder(mTvAmout.getText().toString(), BOXPAY);
			} else if ("cscanb".equals(acquireType)) {
				queryCode(mTvAmout.getText().toString());
			}
		}
	}
	private void goToMyQRCode() {
		GetQRCodeAction.Request request = new GetQRCodeAction.Request();
		// Query type "2" is sent with no amount, unlike queryCode's type "1" request; a successful
		// response opens QRCodeActivity with only the payUrl, and not for a result.
		request.queryType = "2";

		MyLog.i("MineFragment::queryCode()::request  data::"+request.toJsonString());
		NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW, GetQRCodeAction.Response.class, new DefaultRequestCallback()
		{
			@Override
			public void onSuccess(Context context, BaseResponse resp)
			{
				GetQRCodeAction.Response response = (GetQRCodeAction.Response)resp;

				MyLog.i("MineFragment::queryCode()::onSuccess()::"+resp._rawJson);
				MyLog.i("MineFragment::queryCode()::onSuccess()::billQRCode:"+response.billQRCode);

				if (StringUtil.isNotEmpty(response.billQRCode))
				{
					String payUrl = response.billQRCode;
					Intent creatQRIntent = new Intent(MerchantAcquireActivity.this, QRCodeActivity.class);
					creatQRIntent.putExtra("payUrl", payUrl);
					startActivity(creatQRIntent);
				}

			}


			@Override
			public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp)
			{
				super.onError(context, errorCode, errorMsg, resp);
				MyLog.e("MineFragment::queryCode()::onError()::errorCode:"+errorCode+";errorMsg:"+errorMsg+";resp:"+(resp == null ? "resp is null" : resp._rawJson));
			}


			@Override
			public void onTimeout(Context context)
			{
				super.onTimeout(context);
				MyLog.e("MerchantAcquireActivity::getCode()::onTimeout()::");
			}
		});


	}
	// 输入删除
	private void inputDelete() {
		// 当输入结果为0时，无论点几次删除，都不需要后台再计算了。 即：在显示层操作就好了
		if (getCount().equals("0.00")) {
			// Entries are never negative, so a 0.00 total means every entry is zero; clearing
			// steps and trimming current leaves the total unchanged, and only the expression needs
			// redrawing.
			steps.clear();

			if (current.length() > 0) {
				current = current.substring(0, current.length() - 1);
			}
			updateCal();
		} else {

			// 存储一次的计算结果的集合里，没有计算字符串
			if (current.length() == 0) {
				// 如果集合里有计算过程，则进行恢复
				if (steps.size() > 0) {
					// Right after "+", current is empty, so delete pops the last step back for
					// editing instead of removing a character; e.g. steps ["12"], current ""
					// becomes steps [], current "12".
					int lastIndex = steps.size() - 1;
					current = steps.get(lastIndex);
					steps.remove(lastIndex);

				}
			} else {

				// 当前计算字符串，进行减一位
				current = current.substring(0, current.length() - 1);

			}

			updateCal();
			updateView(getCount());
		}

	}

	// 输入数字
	private void inputNum(String num) {
		// 1 先判断是否已经达到最大值 9999999 ，是的话，无需加0
		// 2 小数点后边输入两位数字之后，无论再输入什么，都无须加
		// 3 不能以0开头

		
		Double temp = Double.valueOf(getCount());
		// pan is the present total plus the value current would have after appending num; only the
		// "00" limit check below uses it.
		Double pan = Double.valueOf(temp  + Double.valueOf(current+num));
		// A "00" key press on an empty entry is ignored, so a number never starts with "00".
		if (current.length() != 0 || !"00".equals(num)) {
		} else {
			return;
		}
		
		// "00" is refused once the entry has a decimal point.
		if (current.contains(".") && "00".equals(num)) {
			return;
		}
		
		// With six or more integer digits, "00" would give at least eight, more than the seven the
		// isMoneyValid pattern allows.
		if ("00".equals(num) && !current.contains(".") && current.length() >= 6) {
			return;
		}
		if ("00".equals(num) && pan >= 9999999.99) {
			return;
		}
		
		current = current + num;
		// Drops a lone leading zero; e.g. "0" followed by "5" becomes "5" rather than "05".
		if (current.length() == 2 && current.startsWith("0")) {
			// 去掉开头的0
			current = num;
		}
		String count = getCount();
			// The new entry and the new total must both match the money pattern; e.g. "1234567"
			// plus "8" gives an eight-digit integer and is rolled back by removing num's full
			// length, two characters for "00".
			if (isMoneyValid(current) && isMoneyValid(count)) {
				updateCal();
				updateView(count);
			} else {
				// 重新删一次current，当前数据无效
				current = current.substring(0, current.length() - num.length());
			}
	}

	// 记录计算结果
	private String getCount() {
		// Adds every step and the current entry as doubles and formats to two decimals; e.g. steps
		// ["12","3.5"] and current "0.25" give "15.75", and an empty input gives "0.00".
		double count = 0;
		for (int i = 0; i < steps.size(); i++) {
			count += Double.valueOf(steps.get(i));
		}
		if (!current.equals("")) {
			count += Double.valueOf(current);
		}
		return String.format("%.2f", count);
	}

	// 输入小数点
	private void inputPoint() {
		// An empty entry becomes "0." so the number still has a leading digit, and a second point
		// in the same entry is ignored.
		if (current.length() == 0) {
			current = "0.";
		} else {
			if (current.contains(".")) {
				return;
			}
			current = current + ".";
		}
		updateCal();
		updateView(getCount() + "");

	}

	// 输入加号
	private void inputPlus() {
		// "+" does nothing while current is empty, so repeated or leading "+" add no empty steps;
		// a trailing point is padded, e.g. "12." is stored as "12.0", and the total is unchanged
		// so the amount label is not refreshed.
		if (current.length() > 0) {
			// 结尾不能是小数点
			if (current.endsWith(".")) {
				current += "0";
			}
			// 把当前数字字符串添加
			steps.add(current);
			// 赋值当前数字字符串为空，继续计算
			current = "";
			updateCal();
		}
	}
	/**
	 * Long-pressing delete resets the steps, the entry, the expression and the amount to 0.00 in
	 * one go.
	 */
	public void btnLongClick(View v) {
		if (v == mIBtnDel) {
			// 删除
			steps.clear();
			current = "";
			updateCal();
			updateView("0.00");
		}
	}
	private void updateView(String result) {
		// The ￥ prefix added here is the first character that the request methods cut off before
		// converting the amount.
		mTvAmout.setText("￥" + result);
	}
	
	private void updateCal() {
		// Builds text such as "12+3.5+0.2"; with nothing entered it shows "0".
		StringBuilder calculating = new StringBuilder();
		for (int i = 0; i < steps.size(); i++) {
			calculating.append(steps.get(i) + "+");
		}
		calculating.append(current);
		if (calculating.length() == 0) {
			calculating.append("0");
		}
		tvCalculateProcess.setText(calculating);
		// 计算式显示结构变化之后把滚动条拉倒最右端
		ViewTreeObserver vto = hScrollView.getViewTreeObserver();
		
		// The new text is only measured at the next layout pass, so scrolling waits for it; the
		// listener removes itself so each update leaves no listener behind.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				hScrollView.fullScroll(View.FOCUS_RIGHT);
				hScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * 预订单
	 *
	 * @param amount
	 *            订单金额
	 * @param payType
	 *            0刷卡 1 手机支付
	 */
	private void bookOrder(String amount, final int payType) {
		final AcquireOrderAction.Request bookOrderRequest = new AcquireOrderAction.Request();

		// The amount comes from the displayed text minus its ￥ sign, and the converted value is
		// also handed to gotoPayAcitity on success.
		bookOrderRequest.amount = Common.moneyTran(amount.substring(1), 0);

		String memoContent = memoStr;
		// A null or empty memo is sent unchanged as the remark; otherwise line breaks are removed
		// first.
		if (Common.hasValue(memoContent)) {
			memoContent = memoContent.replace("\n", "");
		}

		bookOrderRequest.remark = memoContent;
		if (clerk != null) {
			bookOrderRequest.employee = clerk.getCasherIdNo();
		}
		// Every outcome (success, error code or timeout) logs the same per-pay-type analytics
		// event, with msgCode telling them apart; only success goes on to the payment screen.
		NetManager.requestServer(this, bookOrderRequest, NetManager.TIMEOUT.NORMAL, AcquireOrderAction.Response.class,
				new DefaultRequestCallback() {

					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("msgCode", "success");
						if (payType == 0) {
							MobclickAgent.onEvent(MerchantAcquireActivity.this, "syt_trans_order_bankcard_pv", map);
						} else if (payType == 1) {
							MobclickAgent.onEvent(MerchantAcquireActivity.this, "syt_trans_order_bscanc_pv", map);
						}
						AcquireOrderAction.Response respData = (AcquireOrderAction.Response)resp;
						gotoPayAcitity(respData, bookOrderRequest.amount, payType);

					}

					@Override
					public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
						super.onError(context, errorCode, errorMsg, resp);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("msgCode", errorCode);
						if (payType == 0) {
							MobclickAgent.onEvent(MerchantAcquireActivity.this, "syt_trans_order_bankcard_pv", map);
						} else if (payType == 1) {
							MobclickAgent.onEvent(MerchantAcquireActivity.this, "syt_trans_order_bscanc_pv", map);
						}
					}

					@Override
					public void onTimeout(Context aContext) {
						super.onTimeout(aContext);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("msgCode", "timeout");
						if (payType == 0) {
							MobclickAgent.onEvent(MerchantAcquireActivity.this, "syt_trans_order_bankcard_pv", map);
						} else if (payType == 1) {
							MobclickAgent.onEvent(MerchantAcquireActivity.this, "syt_trans_order_bscanc_pv", map);
						}

					}
				});
	}

	/**
	 * 预订单后跳转收款界面
	 */
	private void gotoPayAcitity(AcquireOrderAction.Response orderInfo, String amount, final int payType) {
		// The order id from the booking response ties the payment screen to the booked order; the
		// remark is rebuilt from memoStr the same way bookOrder builds it.
		TransactionInfo ti = new TransactionInfo();
		ti.orderId = orderInfo.orderId;

		String memoContent = memoStr;
		if (Common.hasValue(memoContent)) {
			memoContent = memoContent.replace("\n", "");
		}

		ti.remark = memoContent;
		// 设置消费的凭证张数
		ti.VoucherType = 1;
		// Card path: a purchase that allows IC cards and offline handling but no reversal, opened
		// for a result under MECHANT_BOX_REQUEST.
		if (payType == BOXPAY) {
			ti.msgType = "21000500";
			ti.title = getResources().getString(R.string.bankcard_aquire); // 银行卡收款
			ti.transactionType = 1;// 消费
			ti.supportICCard = true;
			ti.supportReversal = false;
			ti.supportOffline = true;
			ti.hint = getResources().getString(R.string.pay_with_ic_hint);
			Intent boxAct = new Intent(MerchantAcquireActivity.this, BoxSwipeActivity.class); // BoxSwipeActivity刷卡收款界面
			boxAct.putExtra("TransactionInfo", ti);
			startActivityForResult(boxAct, MerchantAcquireActivity.MECHANT_BOX_REQUEST);
		} else if (payType == MOBILEPAY) {
			ti.transactionType = 6; // 受扫消费
			ti.msgType = "21000522"; // 受扫
			ti.title = getResources().getString(R.string.mobile_aquire); // 条码收款
			String amounts = mTvAmout.getText().toString();
			// Only the mobile path sets ti.amount, read again from the displayed amount;
			// Integer.parseInt requires the converted string to be a plain integer.
			ti.amount = Integer.parseInt(Common.moneyTran(amounts.substring(1), 0));
			Intent mobileAct = new Intent(MerchantAcquireActivity.this, MipcaActivityCapture.class); // MipcaActivityCapture扫二维码界面
			mobileAct.putExtra("TransactionInfo", ti);
			startActivityForResult(mobileAct, MerchantAcquireActivity.MECHANT_MOBILE_PAY_REQUEST);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the activity (repeat count 0); the event is still
		// passed to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful card payment opens the electronic voucher with the returned TransactionInfo
		// and closes this screen.
		if (requestCode == MECHANT_BOX_REQUEST && resultCode == RESULT_OK) {
			Intent act = new Intent(this, ElectricVoucherActivity.class);
			act.putExtra("TransactionInfo", (Parcelable) data.getParcelableExtra("TransactionInfo"));
			startActivity(act);
			finish();
		} else if (requestCode == MECHANT_BOX_REQUEST
				&& resultCode == 341) {
			Intent act = new Intent(this, EcashElectricVoucherActivity.class);
			act.putExtra("TransactionInfoBasic", data.getBundleExtra("TransactionInfoBasic"));
			act.putExtra("TransactionInfo", (Parcelable) data.getParcelableExtra("TransactionInfo"));
			startActivity(act);
			finish();
		} else if (requestCode == MECHANT_BOX_REQUEST
				&& resultCode == 342) {
			// Result 342 only shows the error text from the returned bundle, and the amount screen
			// stays open.
			String errormsg = data.getBundleExtra("TransactionInfoBasic").getString("errormsg");
			showToast(errormsg);
		} else if (requestCode == MECHANT_BOX_REQUEST && resultCode == RESULT_CANCELED
				|| (resultCode == 1000)) {
			boolean electric_voucher = data.getBooleanExtra("NO_ELECTRIC", false);
			if (electric_voucher) {
				finish();
			} else {
				TransactionInfo ti = (TransactionInfo) data.getParcelableExtra("TransactionInfo");
				String desc = ti.resultDesc;
				PayResponse response = ti.payResponse;
				if (response != null && response.hasError()) {
					showToast(response.getErrorMsg());
				} else if (Common.hasValue(desc)) {
					showToast(desc);
				}
			}
		} else if (requestCode == MECHANT_QR_CODE_REQUEST ||
                requestCode == MECHANT_MOBILE_PAY_REQUEST) {
			// For the QR-code and scanner screens, result 10 shows an optional message and closes,
			// RESULT_OK closes silently, and any other result keeps this screen open.
			if (resultCode == 10) {
				String msg = data.getStringExtra("msg");
				if (Common.hasValue(msg)) {
					showToast(msg);
				}
				finish();
			} else if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	// 验证金额输入是否有效
	private boolean isMoneyValid(String money) {

		// Accepts an optional minus sign, then either a single 0 or up to seven digits not
		// starting with 0, then an optional point with at most two digits; "12." therefore passes,
		// while "05" and "1.234" fail.
		String reg = "^(-)?(([1-9]{1}\\d{0,6})|([0]{1}))(\\.(\\d){0,2})?$";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(money);
		return matcher.matches() || money.equals("9999999.99");
	}

	// 添加备注
	public void addMemo(View v) {
		// The dialog is pre-filled with the current memo; the new text only reaches requests made
		// after the callback.
		DialogUtil.showInputDialog(this, memoStr, new DialogUtil.DialogCallback() {

			@Override
			public void onCallback(Context context, String contentStr) {
				MobclickAgent.onEvent(MerchantAcquireActivity.this, "syt_shsk_tjbz");
				memoStr = contentStr;
			}
		});
	}

	// 商户反扫
	private void queryCode(String amountS){
		// Strips the ￥ sign; type "1" requests a QR code for this amount.
		amountS = amountS.substring(1);
		GetQRCodeAction.Request request = new GetQRCodeAction.Request();
		request.queryType = "1";
		
		try{
			// The amount is rounded to whole cents. For example, "12.5" gives 1250.
			request.amount = Long.parseLong(Common.moneyTran(amountS, 2));
			if (request.amount <= 0L)
			{
				// A non-positive amount is sent to the same catch as a parse failure, so both show
				// the invalid-amount toast and no request is made.
				throw new Exception();
			}

		}catch (Exception e){
			e.printStackTrace();
			showToast(getResources().getString(R.string.input_valid_money));
			return;
		}

		MyLog.i("MerchantAcquireActivity::queryCode()::request  data::"+request.toJsonString());
		NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW, GetQRCodeAction.Response.class, new DefaultRequestCallback()
		{
			@Override
			public void onSuccess(Context context, BaseResponse resp)
			{
				GetQRCodeAction.Response response = (GetQRCodeAction.Response)resp;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("msgCode", "success");
				MobclickAgent.onEvent(MerchantAcquireActivity.this, "syt_trans_order_cscanb_pv", map);
				
				// The QR screen opens only when the response carries a code; it gets the server's
				// amount, bill number and date, and returns through MECHANT_QR_CODE_REQUEST.
				if (StringUtil.isNotEmpty(response.billQRCode))
				{
					String payUrl = response.billQRCode;
					Intent creatQRIntent = new Intent(getApplicationContext(), QRCodeActivity.class);
					creatQRIntent.putExtra("payUrl", payUrl);
					creatQRIntent.putExtra("codeType", 1);
					creatQRIntent.putExtra("codeAmount", response.amount);
					creatQRIntent.putExtra("billNo", response.billNo);
					creatQRIntent.putExtra("billDate", response.billDate);
					startActivityForResult(creatQRIntent, MECHANT_QR_CODE_REQUEST); //二维码收款界面
				}
				
			}


			@Override
			public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp)
			{
				super.onError(context, errorCode, errorMsg, resp);
				MyLog.e("MerchantAcquireActivity::queryCode()::onError()::errorCode:"+errorCode+";errorMsg:"+errorMsg+";resp:"+(resp == null ? "resp is null" : resp._rawJson));
				// Error and timeout outcomes log the same "cscanb" analytics event as success,
				// with msgCode telling them apart.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("msgCode", errorCode);
				MobclickAgent.onEvent(MerchantAcquireActivity.this, "syt_trans_order_cscanb_pv", map);
			}


			@Override
			public void onTimeout(Context context)
			{
				super.onTimeout(context);
				MyLog.e("MerchantAcquireActivity::getCode()::onTimeout()::");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("msgCode", "timeout");
				MobclickAgent.onEvent(MerchantAcquireActivity.this, "syt_trans_order_cscanb_pv", map);
			}
		});
		
	}
}
