/*
 * Confirms a shipment order before it is sent. onCreate takes the chosen carrier (LogisticsInfo)
 * and the order parameters (OrderParameter) from the intent, and initView shows the carrier,
 * service type and estimated fee. Typing an eight-character discount code posts it for checking
 * (PGB8) and marks the label green or red from the reply. Pressing either submit button disables
 * it and posts every sender, receiver and order field (PGB2). Success shows a dialog with the new
 * order ID; failure or a network error re-enables both buttons.
 */
package com.unionpay.mysends.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.unionpay.mysends.R;
import com.unionpay.mysends.application.Constans;
import com.unionpay.mysends.http.HttpListener;
import com.unionpay.mysends.http.VolleyHttp;
import com.unionpay.mysends.http.monitor.Monitor;
import com.unionpay.mysends.model.AddressInfo;
import com.unionpay.mysends.model.LogisticsInfo;
import com.unionpay.mysends.model.OrderParameter;
import com.unionpay.mysends.utils.BasicTools;
import com.unionpay.mysends.utils.L;
import com.unionpay.mysends.view.actionbar.ActionBarViewModel;
import com.unionpay.mysends.view.actionbar.InitializeActionBar;
import com.unionpay.mysends.view.dialog.BasicDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单提交
 *
 */
public class SubmitOrder extends BaseActivity implements View.OnClickListener{
	
	private ImageView iv_icon;
	private TextView tv_name;
	private TextView tv_type;
	private TextView tv_money;
	private TextView tv_discountCode;
	private EditText et_discountCode;
	private Button btn_subimt,btn_subimt_syt;
	private final String Tag = "SubmitOrder";
	/**
	 * Both extras must be present: onCreate reads data immediately, and initView reads bean.
	 */
	private LogisticsInfo bean;
	private OrderParameter data;
	/**
	 * Taken from data once in onCreate and read again when the submit body is built.
	 */
	private AddressInfo senderInfo,recipientsInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_submit_order);
		bean = (LogisticsInfo) getIntent().getSerializableExtra("LogisticsInfo");
		data = (OrderParameter) getIntent().getSerializableExtra("data");
		senderInfo = data.getSenderInfo();
		recipientsInfo = data.getRecipientsInfo();
		actionbar();
		initView();
	}

	private void actionbar() {
		ActionBarViewModel actionBarView = InitializeActionBar.initActionRightText(this);
		RelativeLayout goback = actionBarView.getBack();
		TextView centreView = actionBarView.getActionBarCenter();
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		centreView.setText("订单提交");
	}

	private void initView() {
		iv_icon = (ImageView) findViewById(R.id.iv_icon_submitOrder);
		tv_name = (TextView) findViewById(R.id.tv_name_submitOrder);
		tv_type = (TextView) findViewById(R.id.tv_type_submitOrder);
		tv_money = (TextView) findViewById(R.id.tv_money_submitOrder);
		tv_discountCode = (TextView) findViewById(R.id.tv_discountCode);
		et_discountCode = (EditText) findViewById(R.id.et_discountCode);
		et_discountCode.addTextChangedListener(new textWatcher());
		
		btn_subimt = (Button) findViewById(R.id.btn_subimt_submitOrder);
		btn_subimt.setOnClickListener(this);
		btn_subimt.setEnabled(true); 
		btn_subimt_syt = (Button) findViewById(R.id.btn_subimt_submitOrder_syt);
		btn_subimt_syt.setOnClickListener(this);
		btn_subimt_syt.setEnabled(true); 
		
		// Source "02" gets its own background and swaps the standard button for the alternate one.
		// Both buttons call SubimtRequest.
		if (Constans.customerSource.equals("02")) {
			findViewById(R.id.mainLayout_submitOrder).setBackgroundResource(R.color.ms_syt_background);
			btn_subimt.setVisibility(View.GONE);
			btn_subimt_syt.setVisibility(View.VISIBLE);
		}
		
		ImageLoader imageLoader = VolleyHttp.newImageLoader(SubmitOrder.this);
		VolleyHttp.setImage(imageLoader,iv_icon,bean.getImage());
		tv_name.setText(BasicTools.setColor(Color.BLACK,bean.getLogisticsName()+"公司","公司"));
		tv_type.setText(BasicTools.setColor(Color.BLACK,"标准件快递服务","快递服务"));
		// The fee is shown as the ncod value between fixed text, e.g. 12 becomes "预估运费12元".
		tv_money.setText(BasicTools.setColor(BasicTools.ORANGE,"预估运费"+bean.getNcod()+"元",bean.getNcod()));
	}

	@Override
	public void onClick(View v) {
		// The pressed button is disabled before posting, so repeated taps cannot send the order
		// twice; listener re-enables it on failure.
		switch (v.getId()) {
		case R.id.btn_subimt_submitOrder:
			btn_subimt.setEnabled(false); 
			SubimtRequest();
			break;
		case R.id.btn_subimt_submitOrder_syt: 
			btn_subimt_syt.setEnabled(false); 
			SubimtRequest();
			break;
		} 
	}

	/**
	 * 优惠券验证求
	 */
	HttpListener verificationListener = new HttpListener() {
		// Response code "00" marks the code valid in green. Any other code marks it invalid in red
		// and logs the server message.
		@Override
		public void onResponse(String result) {
			dismissProgress();
			L.i(Tag, "code ===" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("response_code").equals("00")) {
					BasicTools.showToast(getApplicationContext(), "优惠码正确"); 
					tv_discountCode.setText("优惠码正确");
					tv_discountCode.setTextColor(Color.GREEN);
				}else {
					String msg = jsonObject.getString("response_msg").replaceAll("\\s*", "");
					L.i(Tag, "验证失败 ====="+msg);
					BasicTools.showToast(getApplicationContext(), "优惠码错误"); 
					tv_discountCode.setText("优惠码错误");
					tv_discountCode.setTextColor(Color.RED);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onError(String error) {
			dismissProgress();
			BasicTools.showToast(getApplicationContext(), error); 
		}
	};
	
	/**
	 *  优惠券
	 * @param code
	 */
	private void verification(String code) {
		// Posts {"customerID":account,"identifyCode":code} with the array brackets stripped; the
		// reply goes to verificationListener.
		showProgress();
		JSONArray jsonArray = null;
		String jsonData = null;
		try {
			jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("customerID",Constans.senderAccount);
			jsonObject.put("identifyCode",code);
			
			jsonArray.put(jsonObject);
			String jsonstr = jsonArray.toString();
			//去掉[]
			jsonData = jsonstr.substring(1, jsonstr.length() - 1);
			L.d(Tag, "jsonData ====" + jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new VolleyHttp().volleyPOST(getApplicationContext(), jsonData,
				"PGB8", verificationListener);
	}
	
	/** 
	 *  订单提交
	 */
	HttpListener listener = new HttpListener() {
		// On "00", the order ID and message come from the "data" JSON text. The order ID is
		// recorded with Monitor under "7" and then shown in a dialog, and the buttons stay
		// disabled. A parse failure is only printed, so the buttons also stay disabled then.
		@Override
		public void onResponse(String result) {
			dismissProgress();
			L.i(Tag, "result ===" + result.toString());
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("response_code").equals("00")) {
					String data = jsonObject.getString("data");
					JSONObject object = new JSONObject(data);
					String orderID = object.getString("orderID");
					String message = object.getString("message");
					
					Monitor.useMonitorId(SubmitOrder.this, "7", orderID);
					new BasicDialog().orderSubmitDialog(SubmitOrder.this,orderID,message);
				}else {
					String msg = jsonObject.getString("response_msg").replaceAll("\\s*", "");
					// Both buttons are re-enabled, so the user can retry after reading the failure
					// dialog.
					new BasicDialog().submitFaild(SubmitOrder.this,msg);
					btn_subimt.setEnabled(true); 
					btn_subimt_syt.setEnabled(true); 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String error) {
			dismissProgress();
			BasicTools.showToast(SubmitOrder.this, error); 
			btn_subimt.setEnabled(true); 
			btn_subimt_syt.setEnabled(true); 
		}
	};
	
	/**
	 * Builds one flat object from the shared account, the carrier, both addresses and the order
	 * data. The estimated fee is sent as "cod", and the array brackets are stripped as elsewhere.
	 * If a put fails, jsonString stays null and is still posted.
	 */
	private void SubimtRequest() {
		showProgress();
		JSONArray jsonArray = null; 
		String jsonString = null;
		try {
			jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("senderAccount",Constans.senderAccount);
			jsonObject.put("logisticsId",bean.getLogisticsId());
			jsonObject.put("senderName",senderInfo.getName());
			jsonObject.put("senderAddress",senderInfo.getDetailAddress());
			jsonObject.put("senderPhone",senderInfo.getPhone());
			jsonObject.put("senderNum",senderInfo.getAreaCode());
			jsonObject.put("senderProvince",senderInfo.getProvName());
			jsonObject.put("senderCity",senderInfo.getCityName());
			jsonObject.put("senderArea",senderInfo.getAreaName());
			jsonObject.put("receiverName",recipientsInfo.getName());
			jsonObject.put("receiverAddress",recipientsInfo.getDetailAddress());
			jsonObject.put("receiverPhone",recipientsInfo.getPhone());
			jsonObject.put("receiverNum",recipientsInfo.getAreaCode());
			jsonObject.put("receiverProvince",recipientsInfo.getProvName());
			jsonObject.put("receiverCity",recipientsInfo.getCityName());
			jsonObject.put("receiverArea",recipientsInfo.getAreaName());
			jsonObject.put("cargoType",data.getCargoType());
			jsonObject.put("memo",data.getMemo());
			jsonObject.put("cod",bean.getNcod());
			jsonObject.put("submitDate",data.getSubmitDate());
			jsonObject.put("submitTime",data.getSubmitTime());
			
			jsonArray.put(jsonObject);
			String jsonstr = jsonArray.toString();
			//去掉[]
			jsonString = jsonstr.substring(1, jsonstr.length() - 1);
			L.i(Tag, "data json ======"+data);
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		new VolleyHttp().volleyPOST(this, jsonString, "PGB2",listener);
	}

	private class textWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Only a length of exactly eight triggers a check, so each edit that reaches eight
			// characters sends a new request. Shorter or longer text leaves the previous result
			// label as it is.
			if ((s.length() == 8)) {
				verification(s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key cancels pending Volley requests, such as a submit in flight, before the
		// normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			VolleyHttp.cancle();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
