/*
 * Builds a shipment request from a sender and a recipient address, cargo type, memo, a
 * whole-number weight and an optional booked pickup date and time. On creation it posts code
 * "PTX5" to fetch the customer's default address and shows it as the sender; AddressActivity
 * results with request codes 1001 and 1002 fill in the sender and the recipient. Text watchers on
 * the shown views keep the fields date, time, inputDate and weightStr and the two address flags up
 * to date, and those flags decide when the submit buttons are enabled. Submitting validates the
 * form and posts it with code "PGB1". On response code "00" it opens LogisticsCompanyActivity with
 * the returned list and an OrderParameter holding the same fields.
 */
package com.unionpay.mysends.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mysends.R;
import com.unionpay.mysends.application.Constans;
import com.unionpay.mysends.http.HttpListener;
import com.unionpay.mysends.http.VolleyHttp;
import com.unionpay.mysends.http.monitor.Monitor;
import com.unionpay.mysends.model.AddressInfo;
import com.unionpay.mysends.model.OrderParameter;
import com.unionpay.mysends.model.ScreenInfo;
import com.unionpay.mysends.utils.BasicTools;
import com.unionpay.mysends.utils.L;
import com.unionpay.mysends.utils.MTextWatcher;
import com.unionpay.mysends.utils.analysis.GsonAnalysis;
import com.unionpay.mysends.view.actionbar.ActionBarViewModel;
import com.unionpay.mysends.view.actionbar.InitializeActionBar;
import com.unionpay.mysends.view.dialog.BasicDialog;
import com.unionpay.mysends.view.wheelview.WheelMain;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendActivity extends BaseActivity implements View.OnClickListener {
	
	private final String Tag = "SendActivity";
	
	private LinearLayout ll_addSend;		// 添加寄件人信息布局
	private LinearLayout rl_addAddresseeInfo;	// 添加收件人信息布局
	private LinearLayout ll_sendInfo_layout;	// 寄件人信息展示layout
	private LinearLayout ll_addresseeInfo_layout; // 收件人信息展示layout
	private TextView tv_senderName;		// 寄件人姓名
	private TextView tv_sendAddress;	// 寄件人地址
	private TextView tv_senderPhone;	// 寄件人电话号码
	private TextView tv_addresseeName;	// 收件人姓名
	private TextView tv_addresseeAddress; // 收件人地址
	private TextView tv_AddresseePhone; // 收件人电话
	private EditText et_goods_type ;	// 物品类型
	private EditText et_remake_info;	// 备注信息
	private Button btn_weight_reduce;	// 重量减
	private EditText et_weight;			// 重量值
	private Button btn_weight_plus;		// 重量加
	private RadioGroup rg_pickup_type;	// 取件类型单选组
	private RadioButton rb_bespeak_pickup;	// 预约取件单选按钮
	private LinearLayout ll_pickup_date; // 预约取件 日期
	private TextView tv_pickup_date;	// 取件日期
	private TextView tv_pickup_time;	// 取件时间
	private CheckBox cb_provision_send;	// 同意服务协议
	private TextView tv_provision_send;	// 服务协议协议内容
	private Button btn_submit_send;		// 提交
	private Button btn_submit_send_syt;	// 生意通提交
	private Calendar calendar;			// 初始系统时间
	private WheelMain wheelMain;		// 自定义view可设置日期及时间选择器
	private SimpleDateFormat dateFormat;	// 日期格式化
	private String dateFormatString;	// 日期格式化字符串
	private boolean isSelected = true;	// checkbox 选中状态
	/**
	 * Changed by the plus and minus buttons and reset from the text by weightTextWatcher. getText
	 * sets it to 0 when the weight text is empty or not positive.
	 */
	private int weight = 1;				// 重量
	/**
	 * Holds the last AddressInfo returned to onActivityResult before it is copied into senderInfo
	 * or recipientsInfo.
	 */
	private AddressInfo bean;			// 寄件人、收件人数据
	/**
	 * Stays null until the default address loads or the picker returns for code 1001. getText
	 * refuses to submit while this or recipientsInfo is null.
	 */
	private AddressInfo senderInfo = null;	// 寄件人数据
	private AddressInfo recipientsInfo = null; // 收件人数据
	/**
	 * Also written by dateTextWatcher and cleared together with time when immediate pickup is
	 * chosen.
	 */
	private String date;				// 取件日期；通过文本框获取
	private String time;				// 取件时间；通过文本框获取
	private String mailThings;			// 物品类型；通过文本框获取
	private String remake;				// 备注；通过文本框获取
	/**
	 * Set only by weightTextWatcher, to the typed weight rounded up to a whole number. This
	 * string, not weight, is what gets posted and passed on.
	 */
	private String weightStr;			// 重量字符串；
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_send);
		// The layout is set first because actionbar and initView look up its views.
		// getDefultAddress runs last because its listener writes into views that initView has
		// bound.
		actionbar();
	    initView();
	    getDefultAddress();
	}
	
	/**
	 * Titles the action bar and makes its back area close the activity.
	 */
	private void actionbar(){
		@SuppressWarnings("static-access")
		ActionBarViewModel actionBarView = InitializeActionBar.initActionRightText(this);
		RelativeLayout goback = actionBarView.getBack();
		TextView centreView = actionBarView.getActionBarCenter();
		goback.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		centreView.setText("寄件");
	}
	
	public void onClick(View v){
		
		// The empty "add" layout and the filled info layout open the same picker, so the user can
		// replace a chosen address. onActivityResult uses 1001 for the sender and 1002 for the
		// recipient.
		int id = v.getId();
		if (id == R.id.ll_addSend) {
			Intent intent1 = new Intent(SendActivity.this,AddressActivity.class);
			startActivityForResult(intent1, 1001);
		} else if (id == R.id.ll_sendInfo_layout) {
			Intent intent2 = new Intent(SendActivity.this,AddressActivity.class);
			startActivityForResult(intent2, 1001);
		} else if (id == R.id.rl_addAddresseeInfo) {
			Intent intent3 = new Intent(SendActivity.this,AddressActivity.class);
			startActivityForResult(intent3, 1002);
		} else if (id == R.id.ll_addresseeInfo_layout) {
			Intent intent4 = new Intent(SendActivity.this,AddressActivity.class);
			startActivityForResult(intent4, 1002);
		} else if (id == R.id.btn_weight_reduce) {	// 重量减
			// Only the text is set here. weightTextWatcher then recomputes weightStr and weight
			// and disables the minus button at 1: for example, weight 2 and one tap on minus gives
			// "1" and a disabled button.
			weight--;
			et_weight.setText(weight+"");
		} else if (id == R.id.btn_weight_plus) {		// 重量加
			weight++;
			et_weight.setText(weight+"");
		} else if (id == R.id.tv_pickup_date) {		// 选择取件日期
			// Mode 2 edits only the date and mode 3 only the time.
			showDateTime(2);
		} else if (id == R.id.tv_pickup_time) {		// 选择取件时间
			showDateTime(3);
		} else if (id == R.id.btn_submit_send) {
		    // getLogisticsInfo disables it before sending so repeat taps send nothing. The response
		    // listener enables it again on a failure code or an error.
			getText();
		} else if (id == R.id.btn_submit_send_syt) {// 生意通提交
			getText();
		} else if (id == R.id.tv_provision_send) {
			startActivity(new Intent(SendActivity.this, About_DHJT_Activity.class));
		}
	}
	
	// 获取输入信息
	private void getText(){
		
		// Checks run in order and stop at the first failure, each with a toast: sender, then
		// recipient. For a booked pickup they then check for a non-blank date and time, a date not
		// before today and, on today, a time not before now. The weight is checked last. The
		// request is sent only if the agreement checkbox is ticked; otherwise the service terms
		// dialog is shown.
		if(senderInfo == null){
			BasicTools.showToast(SendActivity.this, "请添加寄件人信息");
		}else if(recipientsInfo == null){
			BasicTools.showToast(SendActivity.this, "请添加收件人信息");
		}else{
			
			if(senderInfo != null && recipientsInfo != null){
				btn_submit_send_syt.setBackgroundResource(R.drawable.ms_normal);
			}
			
		mailThings = et_goods_type.getText().toString(); 
		remake = et_remake_info.getText().toString();
		// For immediate pickup, date and time keep whatever radioGroupListener left, which is
		// empty strings once that option has been chosen.
		if(rb_bespeak_pickup.isChecked()){
			date = tv_pickup_date.getText().toString().replaceAll("\\s*", "");
			time = tv_pickup_time.getText().toString().replaceAll("\\s*", "");
			// Whitespace was stripped above, so text that is only blanks counts as empty here.
			if(date.equals("")){
				BasicTools.showToast(SendActivity.this, "取件日期不能为空");
				return ;
			}else if(time.equals("")){
				BasicTools.showToast(SendActivity.this, "取件时间不能为空");
				return ;
			}else if(!dateComparison(date))
				return;
			else if(!timeComparison(time))
				return;
		}
		// Reads the field text again rather than using weightStr. An empty or non-positive value
		// sets weight to 0 and stops without sending.
		String w = et_weight.getText().toString();
		if(w.equals("")){
			BasicTools.showToast(SendActivity.this, "请输入重量");
			weight = 0;
		}else if(Integer.parseInt(w) <= 0){
			BasicTools.showToast(SendActivity.this, "重量不能为0");
			weight = 0;
		}else if (isSelected) {
			// Reached only on the path that submits.
			Monitor.useMonitorId(SendActivity.this, "6", "");
			getLogisticsInfo();
		}else {
			new BasicDialog().serverClause(SendActivity.this);
		}
	 }
	}
	
	// 提交获取物流公司
	private void getLogisticsInfo(){
		// The button is disabled and progress is shown before the request; the listener below
		// undoes both.
		JSONArray jsonArray = null;
		JSONObject jsonObject = null;
		btn_submit_send.setEnabled(false);
		showProgress();
		String data = null;
		try {
			jsonArray = new JSONArray();
			jsonObject = new JSONObject();
			
			// Each address is joined from province, city, area and detail with no separator, the
			// same way showSendAddress displays it.
			jsonObject.put("senderName", senderInfo.getName());
			jsonObject.put("senderAddress", senderInfo.getProvName()+senderInfo.getCityName()
					+senderInfo.getAreaName()+senderInfo.getDetailAddress());
			jsonObject.put("senderPhone", senderInfo.getPhone());
			jsonObject.put("senderNum", senderInfo.getAreaCode());
			jsonObject.put("receiverName", recipientsInfo.getName());
			jsonObject.put("receiverAddress", recipientsInfo.getProvName()+recipientsInfo.getCityName()
					+recipientsInfo.getAreaName()+recipientsInfo.getDetailAddress());
			jsonObject.put("receiverPhone", recipientsInfo.getPhone());
			jsonObject.put("receiverNum", recipientsInfo.getAreaCode());
			jsonObject.put("cargoType", mailThings);
			jsonObject.put("memo", remake);
			jsonObject.put("weight", weightStr);
			jsonObject.put("submitDate", date);
			jsonObject.put("submitTime", time);
			jsonArray.put(jsonObject);
			// Wrapping the object in an array and cutting the first and last characters removes
			// the brackets and leaves only the object text, e.g. [{"a":1}] becomes {"a":1}.
			String jsonstr = jsonArray.toString();
			data=jsonstr.substring(1, jsonstr.length() - 1);
			L.i(Tag, "json ======" + data);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On a JSONException, data stays null and is posted as such.
		VolleyHttp volleyHttp = new VolleyHttp();
		volleyHttp.volleyPOST(SendActivity.this, data, "PGB1", listener);
	}
	
	// 跳转至快递公司界面
	private void toLogisticsCompanyActivity(String jsonStr){
		// Called only from the success branch of listener. It copies the form fields as they are
		// now, so the next screen gets the values that were posted plus the server's company list
		// as jsonStr.
		OrderParameter data = new OrderParameter();
		data.setCargoType(mailThings);
		data.setMemo(remake);
		data.setSubmitDate(date);
		data.setSubmitTime(time);
		data.setWeight(weightStr);
		data.setSenderInfo(senderInfo);
		data.setRecipientsInfo(recipientsInfo);
		Intent intent = new Intent(this, LogisticsCompanyActivity.class);
		intent.putExtra("jsonStr", jsonStr);
		intent.putExtra("data", data);
		startActivity(intent);
	}
	
	/**
	 * Handles the "PGB1" reply. Success passes data.logisticss on to the next screen; any other
	 * code shows response_msg.
	 */
	HttpListener listener = new HttpListener() {

		public void onResponse(String result) {
			dismissProgress();
			L.i(Tag, "result ===" + result.toString());
			try {
				// The reply must hold response_code. On "00" it must also hold data as a JSON
				// string containing logisticss; otherwise it must hold response_msg.
				JSONObject jsonObject = new JSONObject(result);
				String responseCode = jsonObject.getString("response_code");
				if(responseCode.equals("00")){	// 请求成功
					String data = jsonObject.getString("data");
					JSONObject json = new JSONObject(data);
					String jsonStr = json.getString("logisticss");
					toLogisticsCompanyActivity(jsonStr);
				}else{	// 请求失败
					// Shows the server message with all whitespace removed and enables the button
					// again so the user can retry.
					String msg =  jsonObject.getString("response_msg").replaceAll("\\s*", "");
					BasicTools.showToast(SendActivity.this, msg);
					btn_submit_send.setEnabled(true);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		// On a request error, shows the error text, re-enables the button and hides progress.
		public void onError(String error) {
			BasicTools.showToast(SendActivity.this, error);
			btn_submit_send.setEnabled(true);
			dismissProgress();
		}
	};	

	
	@Override
	protected void onResume() { 
			// Android calls onActivityResult before onResume on return from the picker, so the
			// flags below already include an address just shown. When the shared
			// Constans.isSubmitSuccess flag is set, the screen closes.
			super.onResume();
			if(Constans.isSubmitSuccess){
				finish(); 
			}
			// Both submit buttons are enabled only once both name views have had a text change.
			if(sendIsEmpt && addressIsEmpt){
				btn_submit_send_syt.setEnabled(true);
				btn_submit_send.setEnabled(true);
			}else{
				btn_submit_send_syt.setEnabled(false);
				btn_submit_send.setEnabled(false);
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Results without RESULT_OK or without data are ignored, so the previous address stays.
		L.i(Tag,"requestCode ==" + requestCode +"\n resultCode==" + resultCode);
		if(resultCode == RESULT_OK && null != data){
			// The picker returns the chosen address as the Serializable extra "data".
			bean = (AddressInfo) data.getSerializableExtra("data");
			if(requestCode == 1001){
				senderInfo = bean;	
				showSendAddress(senderInfo);
			}else if(requestCode == 1002){
				recipientsInfo = bean;
				showRecAddress(recipientsInfo);
			}
		}
	}
	
	private void showSendAddress(AddressInfo bean){
		// 展示添加的寄件人信息
		ll_addSend.setVisibility(View.GONE);
		ll_sendInfo_layout.setVisibility(View.VISIBLE);
		tv_senderName.setText(bean.getName());
		tv_sendAddress.setText(bean.getProvName()
				+bean.getCityName()+bean.getAreaName()+bean.getDetailAddress());
		tv_senderPhone.setText(bean.getPhone());
	}
	
	private void showRecAddress(AddressInfo bean){
		// 展示添加收件人信息
		rl_addAddresseeInfo.setVisibility(View.GONE);
		ll_addresseeInfo_layout.setVisibility(View.VISIBLE);
		tv_addresseeName.setText(bean.getName());
		tv_addresseeAddress.setText(bean.getProvName()
				+bean.getCityName()+bean.getAreaName()+bean.getDetailAddress());
		tv_AddresseePhone.setText(bean.getPhone());
	}
	
	private String getDate(){
		// Formats today in the default time zone as "yyyy-MM-dd". Its dashes at index 4 and 7 fit
		// the slicing in dateComparison.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(System.currentTimeMillis());
		return format.format(date);
	}
	
	private String getTime(){
		// "HH:mm" puts the colon at index 2, which fits the slicing in timeComparison.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date date = new Date(System.currentTimeMillis());
		return format.format(date);
	}
	// 获取默认地址的监听
	HttpListener defultAddressListener = new HttpListener() {
	
		// Handles the "PTX5" reply for the default address.
		public void onResponse(String result) {
			dismissProgress();
			L.i(Tag, "默认地址===" + result);
			try {
				JSONObject json = new JSONObject(result);
				String responseCode = json.getString("response_code");
				if(responseCode.equals("00")){	// 请求成功
					String data = json.getString("data");
					JSONObject object = new JSONObject(data);
					// A data value of "{}" means there is no default address, so the sender stays
					// empty and must be picked by hand.
					if(!data.equals("{}")){
						String jsonStr = object.getString("tblAddress");
						// Gson builds the sender from tblAddress. showSendAddress then fills the
						// views and, through the watcher, sets sendIsEmpt.
						senderInfo = GsonAnalysis.getObject(jsonStr, AddressInfo.class);
						showSendAddress(senderInfo);
					}
				}else{
					String msg =  json.getString("response_msg").replaceAll("\\s*", "");
					BasicTools.showToast(SendActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public void onError(String error) {
			dismissProgress();
			BasicTools.showToast(SendActivity.this, error);
		}
	};
	
	// 获取用户默认地址
	private void getDefultAddress(){
		// Posts {"customerID": senderAccount} built the same array-and-trim way as
		// getLogisticsInfo. It uses the application context rather than the activity.
		showProgress();
		String data = null;
		JSONArray jsonArray = null;
		JSONObject jsonObject = null;
		try {
			jsonArray = new JSONArray();
			jsonObject = new JSONObject();
			jsonObject.put("customerID", Constans.senderAccount);
			jsonArray.put(jsonObject);
			String jsonstr = jsonArray.toString();
			data = jsonstr.substring(1, jsonstr.length() - 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyHttp volleyHttp = new VolleyHttp();
		volleyHttp.volleyPOST(getApplicationContext(), data, "PTX5", defultAddressListener);
	}
	
	private void initView(){
		ll_addSend = (LinearLayout) findViewById(R.id.ll_addSend);
		ll_addSend.setOnClickListener(this);
		rl_addAddresseeInfo = (LinearLayout) findViewById(R.id.rl_addAddresseeInfo);
		rl_addAddresseeInfo.setOnClickListener(this);
		ll_sendInfo_layout = (LinearLayout) findViewById(R.id.ll_sendInfo_layout);
		ll_sendInfo_layout.setOnClickListener(this);
		ll_addresseeInfo_layout = (LinearLayout) findViewById(R.id.ll_addresseeInfo_layout);
		ll_addresseeInfo_layout.setOnClickListener(this);
		tv_senderName = (TextView) findViewById(R.id.tv_senderName);
		// Only the two name views carry the watchers that gate the submit buttons; address or
		// phone texts do not.
		tv_senderName.addTextChangedListener(isEmptySendWatcher);
		tv_sendAddress = (TextView) findViewById(R.id.tv_sendAddress);
		tv_senderPhone = (TextView) findViewById(R.id.tv_senderPhone);
		tv_addresseeName = (TextView) findViewById(R.id.tv_addresseeName);
		tv_addresseeName.addTextChangedListener(isEmptyAddresseeTextWatcher);
		tv_addresseeAddress = (TextView) findViewById(R.id.tv_addresseeAddress);
		tv_AddresseePhone = (TextView) findViewById(R.id.tv_AddresseePhone);
		et_goods_type = (EditText) findViewById(R.id.et_goods_type);
		et_goods_type.addTextChangedListener(new MTextWatcher(SendActivity.this, 20).textWatcher);
		et_remake_info = (EditText) findViewById(R.id.et_remake_info);
		et_remake_info.addTextChangedListener(new MTextWatcher(SendActivity.this, 20).textWatcher);
		btn_weight_reduce = (Button) findViewById(R.id.btn_weight_reduce);
		btn_weight_reduce.setOnClickListener(this);
		et_weight = (EditText) findViewById(R.id.et_weight);
		et_weight.addTextChangedListener(weightTextWatcher);
		// Moves the cursor to the end of whatever weight text the layout starts with.
		CharSequence text = et_weight.getText();
		if(text instanceof Spannable){
			Spannable spanText = (Spannable)text;
			Selection.setSelection(spanText, text.length());
		}
		btn_weight_plus = (Button) findViewById(R.id.btn_weight_plus);
		btn_weight_plus.setOnClickListener(this);
		rg_pickup_type = (RadioGroup) findViewById(R.id.rg_pickup_type);
		// Choosing a pickup type shows or hides the date row and sets or clears date and time.
		rg_pickup_type.setOnCheckedChangeListener(new radioGroupListener());
		rb_bespeak_pickup = (RadioButton) findViewById(R.id.rb_bespeak_pickup);
		ll_pickup_date = (LinearLayout) findViewById(R.id.ll_pickup_date);
		tv_pickup_date = (TextView) findViewById(R.id.tv_pickup_date);
		tv_pickup_date.setOnClickListener(this);
		tv_pickup_date.addTextChangedListener(dateTextWatcher);
		tv_pickup_time = (TextView) findViewById(R.id.tv_pickup_time);
		tv_pickup_time.setOnClickListener(this);
		tv_pickup_time.addTextChangedListener(watcher);
		cb_provision_send = (CheckBox) findViewById(R.id.cb_provision_send);
		cb_provision_send.setOnCheckedChangeListener(new checkboxListener());
		tv_provision_send = (TextView) findViewById(R.id.tv_provision_send);
		tv_provision_send.setOnClickListener(this);
		tv_provision_send.setText(BasicTools.setColor(Color.rgb(0, 0, 255), "我已阅读并同意《服务协议》","《服务协议》"));
		btn_submit_send = (Button) findViewById(R.id.btn_submit_send);
		btn_submit_send.setOnClickListener(this);
		// Both submit buttons start disabled. isEmptyAddresseeTextWatcher and onResume enable
		// them.
		btn_submit_send.setEnabled(false);
		btn_submit_send_syt = (Button) findViewById(R.id.btn_submit_send_syt);
		btn_submit_send_syt.setOnClickListener(this);
		btn_submit_send_syt.setEnabled(false);
		
		// When customerSource is "02", only btn_submit_send_syt is shown, on another background.
		// Both buttons lead to getText.
		if (Constans.customerSource.equals("02")) {
			findViewById(R.id.ll_mainLayout_send).setBackgroundResource(
					R.color.ms_syt_background);
			btn_submit_send_syt.setVisibility(View.VISIBLE);
			btn_submit_send.setVisibility(View.GONE);
		}
		
	}
	
	/** * * @param hasSelectTime * 1:2014-7-11 17:35可选 * 2:2014-7-11可选 * 3:17:35可选*/
    @SuppressLint("SimpleDateFormat")
	public void showDateTime(int hasSelectTime) {
	    // A fresh picker is built on each call. dateFormat, dateFormatString and calendar are
	    // fields overwritten every time.
	    LayoutInflater inflater = LayoutInflater.from(SendActivity.this);
	    View timepickerview = inflater.inflate(R.layout.timepicker, null);
	    ScreenInfo screenInfo = new ScreenInfo(SendActivity.this);
	    wheelMain = new WheelMain(timepickerview, hasSelectTime );
	    wheelMain.screenheight = screenInfo.getHeight();
	    if (hasSelectTime == 1 ){
	    	dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	    	dateFormatString = "yyyy.MM.dd HH:mm";
	    }else if (hasSelectTime == 2 ){
	    	dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	    	dateFormatString = "yyyy.MM.dd";
	    }else if (hasSelectTime == 3 ){
	    	dateFormat = new SimpleDateFormat("HH:mm");
	    	dateFormatString = "HH:mm";
	    }
	    // The picker starts from the pickup date text (the pickup time text in mode 3) when it
	    // matches the chosen format, and from the current time otherwise.
	    String time = (hasSelectTime == 3 ? tv_pickup_time : tv_pickup_date).getText().toString();
	    // The calendar is created before parsing, so a parse failure leaves it at the current
	    // time.
	    if(BasicTools.isDate(time, dateFormatString)){
	    	try {
				calendar = Calendar.getInstance();
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
	    }else{
	    	calendar = Calendar.getInstance();
	    }
	   
	    int year = calendar.get(Calendar.YEAR);
	    int month = calendar.get(Calendar.MONTH);
	    int day = calendar.get(Calendar.DAY_OF_MONTH);
	    int hour = calendar.get(Calendar.HOUR_OF_DAY);
	    int min = calendar.get(Calendar.MINUTE);
	   
	    // Fields that a mode does not edit are passed as 0.
	    if(hasSelectTime == 1){
	    	wheelMain.initDateTimePicker(year, month, day, hour, min);
	    }else if(hasSelectTime == 2){
	     	wheelMain.initDateTimePicker(year, month, day, 0,0);
	    }else if(hasSelectTime == 3){
	    	wheelMain.initDateTimePicker(0, 0, 0, hour, min);
	    }
	     
	     
	    // Confirming writes the picker text into the date view in mode 2 or the time view in mode
	    // 3, which fires the matching watcher. Mode 1 writes nothing back.
	    new AlertDialog.Builder(SendActivity.this).setTitle("选择时间")
	    .setView(timepickerview)
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            
	    	public void onClick(DialogInterface dialog, int which) { 
		    	if(hasSelectTime == 2){
		            tv_pickup_date.setText(wheelMain.getTime());}
		    	if(hasSelectTime == 3){
		            tv_pickup_time.setText(wheelMain.getTime());
		    	}
            }
        })
	    .show();
	}
	
	private class checkboxListener implements CompoundButton.OnCheckedChangeListener {

		/**
		 * Keeps isSelected equal to the checkbox; it is true before any change. getText reads it
		 * to choose between sending and showing the terms dialog.
		 */
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			L.i(Tag," checkbox isChecked====" + isChecked);
			if (isChecked) {
				isSelected = true;
			} else {
				isSelected = false;
			}
		}
		
	}
	
	private class radioGroupListener implements RadioGroup.OnCheckedChangeListener{

		public void onCheckedChanged(RadioGroup group, int index) {
			if(index == R.id.rb_immediately_pickup){
				// 立即取件
				ll_pickup_date.setVisibility(View.GONE);
				// Immediate pickup sends empty date and time strings.
				date = "";
				time = "";
			}else if(index == R.id.rb_bespeak_pickup){
				// 预约取件
				ll_pickup_date.setVisibility(View.VISIBLE);
				// Setting these texts fires dateTextWatcher and the time watcher, so date, time
				// and inputDate are filled in and checked at once.
				tv_pickup_date.setText(getDate());
				tv_pickup_time.setText(getTime());
			}
			
		}
		
	}
	
	private TextWatcher weightTextWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		// Rounds any positive fractional weight up: "2.3" gives weightStr "3" and weight 3, while
		// "4" stays "4". An empty text changes nothing.
		public void afterTextChanged(Editable s) {
			// A lone "." clears the field, disables both weight buttons and asks for a weight.
			if(s.toString().equals(".")){
				et_weight.setText("");
				btn_weight_reduce.setEnabled(false);
				btn_weight_plus.setEnabled(false);
				BasicTools.showToast(getApplicationContext(), "请输入重量");
			}else if(s.toString().equals("")){
				
			}else{
				Float weightValue = Float.parseFloat(s.toString());
				if((weightValue % 1) == 0.0f){
					weightStr = Float.valueOf(weightValue).intValue()+"";
				}else{
					weightStr = (Float.valueOf(weightValue).intValue()+1)+"";
				}
			if(Integer.parseInt(weightStr) == 1){
				btn_weight_reduce.setEnabled(false);
			}else if(Integer.parseInt(weightStr) > 1){
				btn_weight_reduce.setEnabled(true);
			}
			// Below 1, for example "0", the text is replaced with "1". That setText re-enters this
			// watcher, which sets weightStr to "1", so the line below leaves weight at 1.
			if(Integer.parseInt(weightStr) < 1){
				btn_weight_reduce.setEnabled(false);
				et_weight.setText("1");
				BasicTools.showToast(getApplicationContext(), "重量不能为0");
			}
			weight = Integer.parseInt(weightStr.toString());
			}
		}
	};
	
	private TextWatcher dateTextWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		// inputDate keeps the date for timeComparison, which is given only the time. The
		// comparison result is not used here beyond its toast; getText checks again at submit.
		public void afterTextChanged(Editable s) {
			L.i(Tag, "afterTextChanged   arg0 ===="+s.toString().replaceAll("\\s*", ""));
			date = s.toString().replaceAll("\\s*", "").replaceAll("\\s*", "");
			inputDate = date;
			dateComparison(date);
		}
	};
	
	private TextWatcher watcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		public void afterTextChanged(Editable s) {
			// Reads the view rather than s, which holds the same text, and runs timeComparison for
			// its toast only.
			time = tv_pickup_time.getText().toString().replaceAll("\\s*", "");
			timeComparison(time);
		}
	};
	
	TextWatcher isEmptySendWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		// Becomes true on any change of the sender name text, even to empty text. Nothing here
		// sets it back to false.
		public void afterTextChanged(Editable s) {
			if(s != null){
				sendIsEmpt = true;
			}
		}
	};
	
	TextWatcher isEmptyAddresseeTextWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		public void afterTextChanged(Editable s) {
			// addressIsEmpt becomes true on any change of the recipient name; the buttons are
			// enabled here only when sendIsEmpt is already set.
			if(s != null){
				addressIsEmpt = true;
			}
			if(s != null && sendIsEmpt){
				btn_submit_send_syt.setEnabled(true);
				btn_submit_send.setEnabled(true);
			}
			
		}
	};
	/**
	 * Both flags start false and are set only by the two name watchers; onResume and
	 * isEmptyAddresseeTextWatcher read them.
	 */
	private boolean sendIsEmpt = false;
	private boolean addressIsEmpt = false;
	
	/**
	 * Read once, when the activity object is created, so every check compares against that moment.
	 * It is sliced as year 0–4, month 4–6, day 6–8, hour 8–10 and minutes 10–12.
	 */
	String nowDate =  BasicTools.getSystemDate();
	private String inputDate = "";
	/**
	 * Needs a date text of at least ten characters, with the year at 0–4, the month at 5–7 and the
	 * day at 8–10. It compares year, then month, then day, and returns true for today or later and
	 * false with a toast otherwise. Example: with the same year and month, input day 10 against
	 * today's 11 gives false.
	 */
	private boolean dateComparison(String date){
		boolean result = false;
		// 系统时间
		int nowYear = Integer.parseInt(nowDate.substring(0, 4));
		int nowMonth = Integer.parseInt(nowDate.substring(4, 6));
		int nowDay = Integer.parseInt(nowDate.substring(6, 8));
		// 输入日期
		int inputYear = Integer.parseInt(date.substring(0, 4));
		int inputMonth = Integer.parseInt(date.substring(5, 7));
		int inputDay = Integer.parseInt(date.substring(8, 10));
		if(inputYear < nowYear){
			BasicTools.showToast(SendActivity.this, "预约时间需晚于当前时间");
		}else if(inputYear == nowYear){
			if(inputMonth < nowMonth){
				BasicTools.showToast(SendActivity.this, "预约时间需晚于当前时间");
			}else if(inputMonth == nowMonth){
				if(inputDay < nowDay)
					BasicTools.showToast(SendActivity.this, "预约时间需晚于当前时间");
				else
					result = true;
			}else{
				result = true;
			}
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns false with no toast while no date has been seen. Hours and then minutes are compared
	 * only on the same day as nowDate; any other date returns true, and earlier dates are left to
	 * dateComparison. The time must be "HH:mm". Example: with now at 17 and 35, "17:30" gives
	 * false and "18:05" gives true.
	 */
	private boolean timeComparison(String time){
		boolean result = false;
		if(inputDate.equals("")){
			result = false;
		}else{
		// 系统时间
		int nowYear = Integer.parseInt(nowDate.substring(0, 4));
		int nowMonth = Integer.parseInt(nowDate.substring(4, 6));
		int nowDay = Integer.parseInt(nowDate.substring(6, 8));
		// 输入的日期
		int inputYear = Integer.parseInt(inputDate.substring(0, 4));
		int inputMonth = Integer.parseInt(inputDate.substring(5, 7));
		int inputDay = Integer.parseInt(inputDate.substring(8, 10));
		// 系统时间
		int nowHH = Integer.parseInt(nowDate.substring(8, 10));
		int nowss = Integer.parseInt(nowDate.substring(10, 12));
		// 输入的时间
		int inputHH = Integer.parseInt(time.substring(0, 2));
		int inputss = Integer.parseInt(time.substring(3, 5));
		if(nowYear == inputYear && nowMonth == inputMonth && nowDay == inputDay){
			if(inputHH < nowHH){
				BasicTools.showToast(SendActivity.this, "预约时间需晚于当前时间");
	}else if(inputHH == nowHH){
		if(inputss < nowss){
			BasicTools.showToast(SendActivity.this, "预约时间需晚于当前时间");
		}else{
			result = true;
		}
	}else{
		result = true;
	}
}else{
	result = true;
}
}
	return result;
	}
	
}
