/*
 * Shows one waybill passed in through the intent extra "data" and lets the user pay it or cancel
 * it. setData picks the layout from the waybill's status: statuses 11, 12, 13 and 22 show the
 * payment frame, and any other status shows a tracking list fetched with request "PGB5". Payment
 * runs getText, then payQuery ("PZX1"), then payQueryListener, then payWithPayCenter on the bound
 * remote service, then PayOrderResultListener; on success that listener reports back with "PZX2".
 * Cancelling runs CancleDialog, then cancelOrder ("PGB3"), then cancelListener. The service
 * binding is made in onCreate and released in onDestroy, and both pay buttons are re-enabled on
 * most failure paths.
 */
package com.unionpay.mysends.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.chinaums.thirdbiz.quickpay.service.IUmsPayCenterResultListener;
import com.chinaums.thirdbiz.quickpay.service.IUmsPayCenterService;
import com.unionpay.mysends.R;
import com.unionpay.mysends.adapter.WaybillDetaillAdapter;
import com.unionpay.mysends.application.Constans;
import com.unionpay.mysends.http.HttpListener;
import com.unionpay.mysends.http.VolleyHttp;
import com.unionpay.mysends.model.PayInfo;
import com.unionpay.mysends.model.SendedDetailsInfo;
import com.unionpay.mysends.model.SendsInfo;
import com.unionpay.mysends.utils.BasicTools;
import com.unionpay.mysends.utils.L;
import com.unionpay.mysends.utils.analysis.GsonAnalysis;
import com.unionpay.mysends.view.actionbar.ActionBarViewModel;
import com.unionpay.mysends.view.actionbar.InitializeActionBar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDetailsActivity extends BaseActivity implements OnClickListener{

	private final String Tag = "SendDetailsActivity";
	private ImageView iv_logo;
	private TextView tv_logisticsName;
	private TextView tv_number;
	private TextView tv_status;
	private TextView tv_addressee_address;
	private TextView tv_addressee;
	private TextView tv_phone;
	private TextView tv_time;
	private TextView tv_remake;
	private EditText et_money;
	private TextView tv_money;
	private Button btn_pay;
	private Button btn_pay_syt;
	
	private RelativeLayout rl_btn_layout;
	private FrameLayout framelayout1;
	private FrameLayout framelayout2;
	private ListView listView;
	private TextView rightText;
	private Dialog mDialog;
	
	private WaybillDetaillAdapter adapter;
	/**
	 * Tracking entries from the latest successful "PGB5" response; a new list is built on each
	 * response and backs a new adapter.
	 */
	private List<SendedDetailsInfo> listInfo;
	/**
	 * Waybill from the intent. setData reads its status, and the status is changed to "22" after
	 * payment and to "20" after cancelling before setData runs again.
	 */
	private SendsInfo data;
	/**
	 * Filled by payQueryListener and read by payWithPayCenter, so it must be set before that call.
	 */
	private PayInfo payInfo;
	/**
	 * Entered amount formatted to two decimals by getText. It is sent in both the "PZX1" query and
	 * the "PZX2" report.
	 */
	private String moneyStr;
	/**
	 * Raw text of the amount field, or "0" when empty. After a successful payment it is written
	 * back as the waybill's cod.
	 */
	private String etMoney;
	
	/**
	 * Set by mConnection when binding completes; null before that and after a disconnect.
	 */
	public IUmsPayCenterService mUmsPayCenterService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_send_details);
		// bindService is asynchronous, so binding starts here, well before any pay tap needs the
		// service.
		bindPayCenterService();
		
		// The extra must be present: the next line dereferences data, so a missing extra throws
		// NullPointerException.
		data = (SendsInfo) this.getIntent().getSerializableExtra("data");
		L.e(Tag, "data ====" +data.toString());
		L.i(Tag, "status====" + data.getNstatus());
		
		// Order matters: actionBar and initView both read data, and initView ends with setData,
		// which needs every view looked up first.
		actionBar();
		initView();
	}

	private void actionBar() {
		// 设置ActionBar
		ActionBarViewModel actionBar = InitializeActionBar
				.initActionRightText(SendDetailsActivity.this);
		actionBar.getActionBarCenter().setText("运单详情");
		RelativeLayout back = actionBar.getBack();
		back.setOnClickListener(this);
		// 状态为11时才显示取消订单
		if (data.getNstatus().equals("11")) {
			rightText = actionBar.getActionBarRightText();
			rightText.setText("取消\n订单");
			rightText.setTextSize(14);
			rightText.setOnClickListener(this);
		} 

	}


	private void initView() {
		
		if (Constans.customerSource.equals("02")) {
			findViewById(R.id.rl_mainLayout_send_details).setBackgroundResource(R.color.ms_syt_background);
		} 
		
		iv_logo = (ImageView) findViewById(R.id.iv_logo_send_details);
		tv_logisticsName = (TextView) findViewById(R.id.tv_logisticsName_send_details);
		tv_number = (TextView) findViewById(R.id.tv_number_send_details);
		tv_status = (TextView) findViewById(R.id.tv_status_send_details);
		tv_addressee_address = (TextView) findViewById(R.id.tv_addressee_address);
		tv_addressee = (TextView) findViewById(R.id.tv_addressee_send_details);
		tv_phone = (TextView) findViewById(R.id.tv_phone_send_details);
		tv_time = (TextView) findViewById(R.id.tv_time_send_details);
		tv_remake = (TextView) findViewById(R.id.tv_remake_send_details);
		et_money = (EditText) findViewById(R.id.et_money_send_details);
		// The watcher is attached before setData fills et_money, so the initial cod text for
		// status 13 also passes through afterTextChanged.
		et_money.addTextChangedListener(watcher);
		tv_money = (TextView) findViewById(R.id.tv_money_send_details);
		
		framelayout1 = (FrameLayout) findViewById(R.id.framelayout1);
		framelayout2 = (FrameLayout) findViewById(R.id.framelayout2);
		
		rl_btn_layout = (RelativeLayout) findViewById(R.id.rl_btn_layout);
		btn_pay = (Button) findViewById(R.id.btn_pay_send_details);
		btn_pay_syt = (Button) findViewById(R.id.btn_pay_syt_send_details);
		
		listView = (ListView) findViewById(R.id.listView_send_details);
		setData();
	}
	
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		// A lone "." is cleared. That setText re-enters this method with an empty string, which
		// takes the else branch. Any other text resets the pay button's background to the normal
		// drawable.
		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().equals(".")) {
				et_money.setText("");
			} else {
				if (s != null) {
					btn_pay_syt.setBackgroundResource(R.drawable.ms_normal);
				}
			}
		}
	};

	/**
	 * Safe to call again: the pay and cancel callbacks rerun it after changing the status. For
	 * example, after a cancel the status is "20", so receiveAfter shows the tracking frame and
	 * sends "PGB5", and the status text turns black.
	 */
	private void setData() {
		L.e(Tag, "-------------------" + data.getNstatus());
		if (data.getNstatus().equals("11") || data.getNstatus().equals("12")
				|| data.getNstatus().equals("13")
				|| data.getNstatus().equals("22")) {
			receiveBefore();
		} else {
			receiveAfter();
		}
		ImageLoader loader = VolleyHttp.newImageLoader(this);
		VolleyHttp.setImage(loader, iv_logo, data.getWlPic());
		tv_logisticsName.setText(data.getWlName());
		tv_number.setText("运单号：" + data.getWayBillId());
		if (data.getNstatus().equals("20")) {
			tv_status.setTextColor(Color.BLACK);
		}
		tv_status.setText(BasicTools.status(tv_status, data.getNstatus()));
		tv_addressee.setText("收件人：" + data.getReceiveName());
		tv_phone.setText("电话：" + data.getRecTelephone());
		tv_addressee_address.setText("地址：" + data.getReceiverAddress());
		tv_time.setText("下单时间：" + data.getOrderDate());
		tv_remake.setText("备注：" + data.getMemo());
		
		// Only status 13 lets the user edit the amount. Other statuses show cod read-only in
		// tv_money, and et_money then keeps no text.
		if (data.getNstatus().equals("13")) {
			et_money.setVisibility(View.VISIBLE);
			tv_money.setVisibility(View.GONE);
			et_money.setText(data.getCod());
			// The cursor is moved to the end so typing appends to the prefilled cod instead of
			// inserting before it.
			CharSequence text = et_money.getText();
			// 光标移到末尾
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
		        }
		} else {
			et_money.setVisibility(View.GONE);
			tv_money.setVisibility(View.VISIBLE);
			tv_money.setText(data.getCod());
			// et_money is not filled in this branch, so the watcher never runs, and the background
			// is set directly.
			btn_pay_syt.setBackgroundResource(R.drawable.ms_normal);
		}
	}
	
	/**
	 * Listeners are always attached, but both buttons are dimmed to alpha 0.5 and disabled when
	 * the merchant id starts with "000" or the status is not 13. When customerSource is "02", the
	 * pay button and rl_btn_layout are hidden and none of this disabling runs.
	 */
	private void receiveBefore() {
		framelayout1.setVisibility(View.VISIBLE);
		framelayout2.setVisibility(View.GONE);
		
		btn_pay.setOnClickListener(this);
		btn_pay_syt.setOnClickListener(this);
		
		if (Constans.customerSource.equals("02")) {
			btn_pay.setVisibility(View.GONE);
			rl_btn_layout.setVisibility(View.GONE);
		} else {
			// substring(0, 3) needs a merchant id of at least three characters; a shorter one
			// throws StringIndexOutOfBoundsException.
			L.i(Tag, "MerchantId ====" + data.getMerchantId() + "----" + data.getMerchantId().substring(0, 3));
			if (data.getMerchantId().substring(0, 3).equals("000")) {
				
				btn_pay.setEnabled(false);
				btn_pay.setAlpha(0.5f);
				
				btn_pay_syt.setEnabled(false);
				btn_pay_syt.setAlpha(0.5f);
				
			} else if (!data.getNstatus().equals("13")) {
				btn_pay.setEnabled(false);
				btn_pay.setAlpha(0.5f);
			
				btn_pay_syt.setEnabled(false);
				btn_pay_syt.setAlpha(0.5f);
			}
		}
		
		// Status 22 never equals 13, so in that branch the relabelled button is also disabled.
		if (data.getNstatus().equals("22")) {
			btn_pay.setText("已完成支付");
		} 
	}

	private void receiveAfter() {
		framelayout2.setVisibility(View.VISIBLE);
		framelayout1.setVisibility(View.GONE);
		getWaybillInfo();
	}

	@Override
	public void onClick(View v) {
		// Each pay button disables itself on tap to block repeat submissions. It is enabled again
		// only on a failure path, or re-rendered by setData after success.
		int id = v.getId();
		if (id == R.id.rl_back_actionbar_right_text) {
			finish();
		} else if (id == R.id.tv_right_conten_actionbar_right_text) { // 取消订单
			CancleDialog();
		} else if (id == R.id.btn_pay_send_details) { // 支付 
			btn_pay.setEnabled(false);
			getText();
		} else if (id == R.id.btn_pay_syt_send_details) {
			btn_pay_syt.setEnabled(false);
			getText();
		}
	}
	
	/**
	 * Checks the entered amount and starts the payment query. Empty input shows a toast and
	 * enables the pay buttons again.
	 */
	private void getText () {
		String money = et_money.getText().toString();
		if (money.equals("")) {
			BasicTools.showToast(SendDetailsActivity.this, "请输入金额");
			btn_pay.setEnabled(true);
			btn_pay_syt.setEnabled(true);
		} else {
			// Example: input "12.5" is formatted to "12.50", which becomes moneyStr.
			DecimalFormat df = new DecimalFormat("0.00");
			L.e(Tag, "提交金额====" + df.format(Double.parseDouble(money)));
			moneyStr = df.format(Double.parseDouble(money));
			
			String tvMoney = tv_money.getText().toString();
	        etMoney = et_money.getText().toString();
	        // tvMoney only feeds the log line below; the zero check uses etMoney.
	        if (tvMoney.equals("")) {
	        	tvMoney = "0";
	        }
	        
	        if (etMoney.equals("")) {
	        	etMoney = "0";
	        }
	        
	        L.e(Tag, "金额转换 == " + tvMoney +etMoney);
	        float moneyValue1 = Float.parseFloat(etMoney);
	        float moneyValue2 = Float.parseFloat(etMoney);
	        
	        // Example: "0.00" parses to 0, so the "amount cannot be 0" toast shows and both
	        // buttons are re-enabled.
	        if (moneyValue1 > 0 || moneyValue2 > 0) {
	        	payQuery();
	        }else {
	        	BasicTools.showToast(SendDetailsActivity.this, "金额不能为0");
	        	btn_pay.setEnabled(true);
	        	btn_pay_syt.setEnabled(true);
	        }
		}
	}
	
	private void payQuery () {
		// The progress shown here is dismissed by payQueryListener in both onResponse and onError.
		showProgress();
		String jsonStr = null;
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("senderAccount", Constans.senderAccount);
			jsonObject.put("logisticsId", data.getLogisticsId()); // 物流公司id
			jsonObject.put("umsbillno", data.getWayBillId());
			jsonObject.put("amount", moneyStr); // 支付金额 （两位小数）
			jsonArray.put(jsonObject);
			String jsonstr = jsonArray.toString();
			L.i(Tag, "查询时需要传递的参数=====" + jsonstr);
			// The request body is the single object without the array brackets, e.g.
			// [{"amount":"12.50"}] becomes {"amount":"12.50"}. sendServer, cancelOrder and
			// getWaybillInfo build their bodies the same way. If building throws, jsonStr stays
			// null and is still posted.
			jsonStr = jsonstr.substring(1, jsonstr.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		new com.unionpay.mysends.http.VolleyHttp().volleyPOST(getApplicationContext(), jsonStr, "PZX1", payQueryListener);
	}
	
	HttpListener payQueryListener = new HttpListener() {
		
		@Override
		public void onResponse(String result) {
			// 关闭进度条
			dismissProgress();
			L.i(Tag, "onResponse------ result==" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only response_code "00" moves on. The data must be a non-empty object, and every
				// one of the six PayInfo fields checked below must be non-null and non-empty,
				// before payWithPayCenter runs. Each rejection shows a toast and re-enables both
				// buttons.
				if (jsonObject.getString("response_code").equals("00")) {
					String dataStr = jsonObject.getString("data");
					if (dataStr.equals("{}") || dataStr == null) {
						BasicTools.showToast(SendDetailsActivity.this, "支付失败");
						btn_pay.setEnabled(true);
						btn_pay_syt.setEnabled(true);
					} else {
						payInfo = GsonAnalysis.getObject(dataStr, PayInfo.class);
						L.i(Tag, "查询结果 ====" + payInfo.toString());
						
						 if (payInfo.getMerchantId() == null || payInfo.getMerchantId().equals("") || payInfo.getAmount() == null 
								 || payInfo.getAmount().equals("") || payInfo.getMerchantUserId() == null || payInfo.getMerchantUserId().equals("")
								 || payInfo.getMerOrderId() == null || payInfo.getMerOrderId().equals("") || payInfo.getNotifyUrl() == null
								 || payInfo.getNotifyUrl().equals("") || payInfo.getSign() == null || payInfo.getSign().equals("")
								 || payInfo.getUserId() == null || payInfo.getUserId().equals("")) {
							 
							 BasicTools.showToast(SendDetailsActivity.this, "支付失败");
							 btn_pay.setEnabled(true);
							 btn_pay_syt.setEnabled(true);
						 } else {
							 payWithPayCenter();
						 }
					}
				} else {
					// The regex \s* strips all whitespace from the server message before it is
					// shown.
					String msg = jsonObject.getString("response_msg").replaceAll("\\s*", "");
					BasicTools.showToast(SendDetailsActivity.this, msg);
					btn_pay.setEnabled(true);
					btn_pay_syt.setEnabled(true);
				}
				
			} catch (JSONException e) {
				// A malformed body, or a missing response_code or data key, lands here, so the
				// user still gets a failure toast and working buttons.
				e.printStackTrace();
				BasicTools.showToast(SendDetailsActivity.this, "支付失败");
				btn_pay.setEnabled(true);
				btn_pay_syt.setEnabled(true);
			}
		}

		@Override
		public void onError(String error) {
			dismissProgress();
			BasicTools.showToast(SendDetailsActivity.this, error);
			btn_pay.setEnabled(true);
			btn_pay_syt.setEnabled(true);
		}
	};
	
	
	/**
	 * Connection callbacks keep mUmsPayCenterService in step with the binding's state.
	 */
	public ServiceConnection mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className,
				IBinder service) {
				// The service stays null until binding completes, and payWithPayCenter checks it
				// before the call.
				mUmsPayCenterService = IUmsPayCenterService.Stub.asInterface(service);
				L.i(Tag, "初始化server--------------onServiceConnected");
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				mUmsPayCenterService = null;
				 L.i(Tag, "初始化server--------------onServiceDisconnected");
			}
	};
	
	/**
	 * The remote service calls back on a binder thread, so every UI update is posted through
	 * runOnUiThread.
	 */
	class PayOrderResultListener extends IUmsPayCenterResultListener.Stub {
		 
		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
		    runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    // 关闭进度条
			    dismissProgress();
			    L.i(Tag, "支付监听=== code " + result.getString("errCode")
				    + "info == " + result.getString("errInfo"));
			    String errCode = result.getString("errCode");
			    // "0000" is the only success code. The status becomes "22" and cod becomes the
			    // entered text, so setData re-renders with the pay button relabelled and disabled;
			    // then the result is reported with "PZX2". Other codes show errInfo.
			    if ("0000".equals(errCode)) {
				Constans.isPaySuccess = true;
				BasicTools.showToast(SendDetailsActivity.this, "支付成功");
				data.setNstatus("22");
				data.setCod(etMoney);
				setData();
				
				sendServer(errCode);
			    }
			    else
			    {
			    	String errInfo = result.getString("errInfo");
			    	BasicTools.showToast(SendDetailsActivity.this,"支付失败："+errInfo);
			    }
			}

		    });
		}
    }
	
	//支付
	public void payWithPayCenter(){
		// Progress shown here is dismissed on the null-service and RemoteException paths, or later
		// by PayOrderResultListener.
		showProgress();
		L.i(Tag, "支付-------------------");
		
		final Bundle bundle = new Bundle();
		bundle.putString("merchantId", payInfo.getMerchantId());
       	bundle.putString("merchantUserId", payInfo.getMerchantUserId());
       	bundle.putString("userId",payInfo.getUserId());
       	bundle.putString("merOrderId", payInfo.getMerOrderId());
       	
       	// BigDecimal built from the string keeps the decimal amount exact. Example: "12.50" times
       	// 100 is 1250.00, so amountFen is 1250. intValue drops any fraction, so "0.005" gives 0.
       	BigDecimal payAmount = new BigDecimal(payInfo.getAmount());
       	
       	BigDecimal hundred = new BigDecimal(100);
       	int amountFen = payAmount.multiply(hundred).intValue();
       	L.i(Tag, "支付金额======" + amountFen);
       	bundle.putString("amount", "" + amountFen);// 变为分
       	bundle.putString("sign", payInfo.getSign());
       	bundle.putString("notifyUrl", payInfo.getNotifyUrl());
        L.i(Tag, "支付时需要的参数 ======" + bundle.toString());
		try {
			L.e(Tag, "mUmsPayCenterService === " + mUmsPayCenterService);
			// Besides the toast, the progress is dismissed and both buttons are re-enabled, so the
			// user can retry once the service connects.
			if (mUmsPayCenterService == null) {
				dismissProgress();
				BasicTools.showToast(SendDetailsActivity.this, "支付失败");
				btn_pay.setEnabled(true);
				btn_pay_syt.setEnabled(true);
				return;
			}
			// The call returns before the payment finishes; the outcome arrives later through the
			// new PayOrderResultListener.
			mUmsPayCenterService.payWithPayCenter(bundle, new PayOrderResultListener());
		} catch (RemoteException e) {
			e.printStackTrace();
			dismissProgress();
			BasicTools.showToast(SendDetailsActivity.this, "支付失败");
			btn_pay.setEnabled(true);
			btn_pay_syt.setEnabled(true);
		}
	}
	
	private void bindPayCenterService() {
		Intent intent = new Intent();
			// Binds by explicit package and class name of the pay center service; BIND_AUTO_CREATE
			// starts it if it is not running.
			intent.setClassName("com.sinonet.chinaums",
					"com.chinaums.thirdbiz.quickpay.service.PayCenterService");
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	 }
	
	private void unbindPayCenterService() {
		 // Releases the binding made in bindPayCenterService; onDestroy pairs the two.
		 unbindService(mConnection);
	 }
	
	/**
	 * Only logs the report result; neither callback changes the screen or the waybill.
	 */
	HttpListener sendServerListener = new HttpListener() {
		
		@Override
		public void onResponse(String result) {
			L.e(Tag, "支付完上送结果====="+result);
		}
		
		@Override
		public void onError(String error) {
			L.e(Tag, "支付完上送结果====="+error);
		}
	};
	
	/**
	 * Reports the pay result code with the same moneyStr that was queried, so the amount matches
	 * the "PZX1" request.
	 */
	private void sendServer (String payStatus) {
		String jsonStr = null;
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("senderAccount", Constans.senderAccount);
			jsonObject.put("umsbillno", data.getWayBillId());
			jsonObject.put("amount", moneyStr);
			jsonObject.put("payStatus", payStatus); // payStatus 支付返回的监听
			jsonArray.put(jsonObject);
			String jsonstr = jsonArray.toString();
			jsonStr = jsonstr.substring(1, jsonstr.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		new VolleyHttp().volleyPOST(getApplicationContext(), jsonStr, "PZX2", sendServerListener);
	}

	/**
	 * The dialog is not cancelable, so only its two buttons close it. "Sure" does not dismiss it
	 * itself: cancelListener dismisses mDialog on every outcome.
	 */
	private void CancleDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.ms_dialog_cancel,
				null);

		Button cancel = (Button) v.findViewById(R.id.btn_cancel_dialog);
		Button sure = (Button) v.findViewById(R.id.btn_sure_dialog);
		mDialog = new Dialog(this, R.style.dialogStyle);
		mDialog.setContentView(v);
		mDialog.setCancelable(false);
		mDialog.show();

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelOrder();
			}
		});
	}

	/**
	 * The waybill id is sent as orderId together with the logistics company id.
	 */
	private void cancelOrder() {
		showProgress();
		String jdata = null;
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("logisticsId", data.getLogisticsId());
			jsonObject.put("orderId", data.getWayBillId());
			jsonArray.put(jsonObject);
			String jsonstr = jsonArray.toString();
			jdata = jsonstr.substring(1, jsonstr.length() - 1);
			L.i(Tag, "撤销传递的参数=====" + jdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new VolleyHttp().volleyPOST(SendDetailsActivity.this, jdata, "PGB3", cancelListener);
	}
	
	HttpListener cancelListener = new HttpListener() {
		
		@Override
		public void onResponse(String result) {
			dismissProgress();
			L.i(Tag, "result ===" + result.toString());
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("response_code").equals("00")) {
					String dataStr = jsonObject.getString("data");
					JSONObject object = new JSONObject(dataStr);
					String message = object.getString("message");
					// Success is judged from the message text: any message without "失败" (failure)
					// counts. The cancel entry is hidden, the status becomes "20", and setData
					// switches to the tracking view, which starts a "PGB5" request.
					if (!message.contains("失败")) {
						Constans.isCancleSuccess = true;
						rightText.setVisibility(View.GONE);
						data.setNstatus("20");
						setData();
					}
					BasicTools.showToast(SendDetailsActivity.this, message);
					// The dialog is dismissed on success, on a server error, on a parse error and
					// in onError alike.
					mDialog.dismiss();
				} else {
					String failureCause = jsonObject.getString("response_msg");
					BasicTools.showToast(SendDetailsActivity.this, failureCause);
					mDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				BasicTools.showToast(SendDetailsActivity.this, "取消订单失败");
				mDialog.dismiss();
			}
		}
		
		@Override
		public void onError(String error) {
			dismissProgress();
			BasicTools.showToast(SendDetailsActivity.this, error);
			mDialog.dismiss();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only after super.onDestroy; the connection object is the same one used for
		// binding.
		unbindPayCenterService();
	}

	/**
	 * Requests the tracking entries for this waybill; the progress is closed by listener in both
	 * callbacks.
	 */
	private void getWaybillInfo() {
		showProgress();
		String jsonStr = null;
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("senderAccount", Constans.senderAccount);
			jsonObject.put("orderId", data.getWayBillId());
			jsonArray.put(jsonObject);
			String jsonstr = jsonArray.toString();
			jsonStr = jsonstr.substring(1, jsonstr.length() - 1);
			L.i(Tag, "json ======" + data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new VolleyHttp().volleyPOST(this, jsonStr, "PGB5", listener);
	}

	HttpListener listener = new HttpListener() {

		@Override
		public void onResponse(String result) {
			// 关闭进度条
			dismissProgress();
			L.i(Tag, "result ===" + result.toString());
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("response_code").equals("00")) {

					String dataStr = jsonObject.getString("data");

					JSONObject object = new JSONObject(dataStr);
					JSONArray wlInfosArray = object.getJSONArray("wlInfos");
					// An empty wlInfos array shows the server's message, and an empty adapter is
					// still set, which clears any earlier list.
					if (wlInfosArray.length() == 0) {
						String massage = object.getString("message");
						BasicTools.showToast(SendDetailsActivity.this, massage);
					}
					listInfo = new ArrayList<SendedDetailsInfo>();
					for (int i = 0; i < wlInfosArray.length(); i++) {
						JSONObject obj = wlInfosArray.getJSONObject(i);
						SendedDetailsInfo bean = new SendedDetailsInfo();
						// signTime and signAddress are required in each entry. A missing key
						// throws JSONException, the whole list is dropped, and no toast is shown.
						bean.setSignTime(obj.getString("signTime")); // 收件时间
						bean.setSignAddress(obj.getString("signAddress"));// 收件地址
						listInfo.add(bean); 
					}
					adapter = new WaybillDetaillAdapter(SendDetailsActivity.this, listInfo);
					listView.setAdapter(adapter);
				} else {
					String msg = jsonObject.getString("response_msg");
					BasicTools.showToast(SendDetailsActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String error) {
			// Network errors only dismiss the progress and show the error text; the list keeps
			// whatever adapter it had.
			dismissProgress();
			BasicTools.showToast(SendDetailsActivity.this, error);
		}
	};
}
