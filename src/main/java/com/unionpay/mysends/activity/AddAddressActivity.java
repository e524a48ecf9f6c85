/*
 * Collects one contact address, checks it and sends it to the server as a new entry or as an edit
 * of an existing entry, depending on the "Tag" intent extra. The region comes either from
 * ChoiceAddressActivity (request 3001) or from a location fix. A location fix is turned into
 * region codes through WRFile, and the UI is updated through mHandler. Both sources fill the
 * shared province, city, county and code fields, and insertAddress and updataAddress read those
 * fields. On a success message the activity returns an AddressInfo under "data" with result -1 and
 * finishes.
 */
package com.unionpay.mysends.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.unionpay.mysends.R;
import com.unionpay.mysends.application.Constans;
import com.unionpay.mysends.http.HttpListener;
import com.unionpay.mysends.http.VolleyHttp;
import com.unionpay.mysends.http.monitor.Monitor;
import com.unionpay.mysends.model.AddressInfo;
import com.unionpay.mysends.model.CsvInfo;
import com.unionpay.mysends.utils.BasicTools;
import com.unionpay.mysends.utils.L;
import com.unionpay.mysends.utils.WRFile;
import com.unionpay.mysends.view.actionbar.ActionBarViewModel;
import com.unionpay.mysends.view.actionbar.InitializeActionBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText tv_details_address;
	private TextView tv_area, tv_name, tv_phone;
	private TextView tv_phone_two;
	private Button btn_save;
	private Button btn_save_syt;
	private AddressInfo bean;
	private AlertDialog alertDialog;
	/**
	 * Mode taken from the intent. "modify" prefills the form from the bean. getTextContent inserts
	 * only for "add", and any other value sends an update.
	 */
	private String TAG;
	/**
	 * Fixed log tag, unlike TAG, which holds the mode.
	 */
	private final String Tag = "AddAddressActivity";
	/**位置客户端*/
	private LocationClient mLocationClient;
	/**
	 * The location listener writes address, and mHandler reads it. detailedAddress is first filled
	 * from the fix's street and number, then overwritten from the text field when the form is
	 * submitted.
	 */
	private String address,detailedAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_add_address);
		// Must be read before initView, which compares it against "modify".
		TAG = getIntent().getStringExtra("Tag");
		actionbar();
		initView();
	}

	private void actionbar() {
		ActionBarViewModel actionBarView = InitializeActionBar
				.initActionRightImage(this);
		RelativeLayout goback = actionBarView.getBack();
		TextView centreView = actionBarView.getActionBarCenter();
		ImageView location = actionBarView.getActionBarRight();
		location.setImageResource(R.drawable.location_small);
		// The right action-bar icon starts the location flow through locationAddress.
		location.setOnClickListener(new locationAddress());
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		centreView.setText("联系人");

	}
	
	private void initView() {
		TextView name_textView = (TextView) findViewById(R.id.tv_title_name);
		// Only these four titles get the "*" treatment. The second phone title does not, because
		// getTextContent treats the second phone as optional.
		name_textView.setText(BasicTools.setColor(BasicTools.ORANGE, name_textView.getText().toString(), "*"));
		TextView tel_textView = (TextView) findViewById(R.id.tv_title_tel);
		tel_textView.setText(BasicTools.setColor(BasicTools.ORANGE, tel_textView.getText().toString(), "*"));
		TextView tv_title_address = (TextView) findViewById(R.id.tv_title_address);
		tv_title_address.setText(BasicTools.setColor(BasicTools.ORANGE, tv_title_address.getText().toString(), "*"));
		TextView details_address = (TextView) findViewById(R.id.tv_title_details_address);
		details_address.setText(BasicTools.setColor(BasicTools.ORANGE, details_address.getText().toString(), "*"));
		tv_area = (TextView) findViewById(R.id.tv_area_add_address);
		tv_area.setOnClickListener(this);
		// The area field is both a picker trigger and a watched field, so text set by the picker,
		// a location fix or the modify prefill all count toward enabling save.
		tv_area.addTextChangedListener(addressWatcher);
		tv_details_address = (EditText) findViewById(R.id.tv_details_address);
		tv_details_address.addTextChangedListener(watcher);
		tv_name = (TextView) findViewById(R.id.tv_name_add_address);
		tv_name.addTextChangedListener(nameWatcher);
		tv_phone = (TextView) findViewById(R.id.tv_phone_add_address);
		tv_phone.addTextChangedListener(phoneWatcher);
		tv_phone_two = (TextView) findViewById(R.id.tv_phone_two_add_address);
		btn_save = (Button) findViewById(R.id.btn_save_add_address);
		btn_save.setOnClickListener(this);
		// Both save buttons stay disabled until each of the four watched fields has held text at
		// least once.
		btn_save.setEnabled(false);
		btn_save_syt = (Button) findViewById(R.id.btn_address_save_syt);
		btn_save_syt.setOnClickListener(this);
		btn_save_syt.setEnabled(false);
		// For customerSource "02" only the alternate button is visible. It uses the same enabling
		// logic but is never disabled on click.
		if(Constans.customerSource.equals("02")){
			findViewById(R.id.mainLayout_add_address).setBackgroundResource(R.color.ms_syt_background);
			btn_save.setVisibility(View.GONE);
			btn_save_syt.setVisibility(View.VISIBLE);
		}
		
		// The listener is registered here, but the client is started only from the location icon.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new MyLocationListener());
		// In modify mode these setText calls fire the watchers, so save becomes enabled at once
		// when all four values are non-empty. The area text joins the three names, and the region
		// codes stay in bean unless a new area is chosen.
		if (TAG.equals("modify")) {
			
			bean = (AddressInfo) getIntent().getSerializableExtra("data");
			tv_area.setText(bean.getProvName() + bean.getCityName()
					+ bean.getAreaName());
			tv_details_address.setText(bean.getDetailAddress());
			tv_name.setText(bean.getName());
			tv_phone.setText(bean.getPhone());
			tv_phone_two.setText(bean.getPhone2());
		}
	}
	TextWatcher nameWatcher = new TextWatcher() {
		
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

		
			// The flag is only ever set, never cleared. Typing a name and then deleting it still
			// leaves nameIsEmpt true.
			if(!s.toString().equals("")){
				nameIsEmpt = true;
			}
			// Only shows a toast once the text passes 18 characters, again on every later edit.
			// Nothing is truncated here.
			if(s.toString().length()>18){
				BasicTools.showToast(getApplicationContext(), "最多输入20个字");
			}
			// Whichever watcher fires last with all four flags true enables both buttons. None of
			// the watchers ever disables them again.
			if(detailsIsEmpt && nameIsEmpt && phoneIsEmpt && addressIsEmpt ){
				btn_save_syt.setEnabled(true);
				btn_save.setEnabled(true);
			}
		}
	};
	
	/**
	 * Each flag turns true the first time its field is non-empty. Despite the names, true means
	 * the field has had content.
	 */
	private boolean detailsIsEmpt = false,nameIsEmpt = false,phoneIsEmpt = false,addressIsEmpt = false;
	TextWatcher phoneWatcher = new TextWatcher() {
		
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
			if(!s.toString().equals("")){
				phoneIsEmpt = true;
			}
			if(detailsIsEmpt && nameIsEmpt && phoneIsEmpt && addressIsEmpt ){
				btn_save_syt.setEnabled(true);
				btn_save.setEnabled(true);
			}
		}
	};
	
	TextWatcher addressWatcher = new TextWatcher() {
		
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
			if(!s.toString().equals("")){
				addressIsEmpt = true;
			}
			if(detailsIsEmpt && nameIsEmpt && phoneIsEmpt && addressIsEmpt ){
				btn_save_syt.setEnabled(true);
				btn_save.setEnabled(true);
			}
		}
	};
	
	
	
	/**
	 * Watches the detailed-address field.
	 */
	TextWatcher watcher = new TextWatcher() {
		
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
			L.d(TAG, "----------------------"+s);
			if(!s.toString().equals("")){
				detailsIsEmpt = true;
			}
			// Tests the current text instead of detailsIsEmpt. Otherwise it applies the same
			// four-way check as the other watchers.
			if(!s.toString().equals("") && nameIsEmpt && phoneIsEmpt && addressIsEmpt ){
				btn_save_syt.setEnabled(true);
				btn_save.setEnabled(true);
			}
			
			// Only shows a toast past 48 characters and does not cut the text.
			if(s.toString().length()>48){
				BasicTools.showToast(getApplicationContext(), "最多输入50个字");
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_area_add_address) {
			Intent intent = new Intent(this, ChoiceAddressActivity.class);
			// 3001 is the request code onActivityResult checks before reading the picked region.
			startActivityForResult(intent, 3001);
		} else if (id == R.id.btn_save_add_address) {
			// Only the standard button disables itself here. The listeners' error paths re-enable
			// it.
			btn_save.setEnabled(false);
			getTextContent();
		} else if (id == R.id.btn_address_save_syt) {
			getTextContent();
		}

	}
	
	/**百度定位的初始化*/
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		// High accuracy plus address lookup lets onReceiveLocation read province, city, district
		// and street from the fix.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}
	/**地址及code*/
	private String province, city,  county,cityCode,provinceCode ,countyCode;
	
	/**
	 * Any other request code, or a cancelled pick, leaves the region fields and updateCode
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.i(Tag, "requestCode =="+requestCode+"resultCode == "+resultCode);
		if (requestCode == 3001 && resultCode == RESULT_OK) {
			// Marks the area as chosen through ChoiceAddressActivity. In modify mode, this marker
			// makes the update send the picked names and codes instead of the bean's. A located
			// area fills the same fields and sets the same marker.
			updateCode = 3001;
			// These keys must match what ChoiceAddressActivity puts in its result. The province
			// name key is "proinceName".
			province = data.getStringExtra("proinceName"); 
			provinceCode = data.getStringExtra("provinceCode");
			city = data.getStringExtra("cityName");
			cityCode = data.getStringExtra("cityCode");
			county = data.getStringExtra("countyName");
			countyCode = data.getStringExtra("countyCode");
			// Setting this text fires addressWatcher, which counts the area as filled.
			tv_area.setText(province + city + county);
		}
	}

	/**
	 * 传地址回来，查找以及封装成code
	 * */
	private void getCodeAndAddrStr(String provinceName,String cityName,String countyName) {
		 
		// The province name is replaced by the name stored in the CSV data, but city and county
		// keep the names from the fix. The county code is looked up with the city code, so the
		// city lookup has to run first.
		WRFile wrFile = new WRFile(this);
		CsvInfo provinceInfo = wrFile.getprovinceInfo(provinceName);
		province = provinceInfo.getAreaName();
		provinceCode = provinceInfo.getCode();
		cityCode = wrFile.getCityCode(cityName);
		countyCode = wrFile.getCountyCode(cityCode, countyName);
		L.i(Tag, "provinceCode ==" + provinceCode
					+ "\n cityCode ==" + cityCode + "\n countyCode==" + countyCode);
	}
	
	
	/**
	 * Snapshot of the form taken at submit time. The request builders and the result builders all
	 * read it.
	 */
	private String name, tel, phone;

	/**
	 * Checks run in a fixed order, and only the first failure is shown as a toast. Nothing is sent
	 * unless all checks pass. Example: tel "1234567" is non-empty but has 7 characters, so the
	 * form stops at the second phone check with the contact-1 error.
	 */
	private void getTextContent() {
		String address = tv_area.getText().toString();
		detailedAddress = tv_details_address.getText().toString();
		name = tv_name.getText().toString();
		tel = tv_phone.getText().toString();
		phone = tv_phone_two.getText().toString();
		
		if (name.equals("")) {
			BasicTools.showToast(this, "请输入姓名");
		} else if (tel.equals("")) {
			BasicTools.showToast(this, "请输入联系方式1");
		} else if (tel.length() < 8) {
			BasicTools.showToast(this, "输入联系方式1有误");
		} else if (!phone.equals("") && phone.length() < 8) {
			BasicTools.showToast(this, "输入联系方式2有误");
		} else if (address.equals("")) {
			BasicTools.showToast(this, "请选择所在的地区");
		} else if (detailedAddress.equals("")) {
			BasicTools.showToast(this, "请输入详细地址");
		} else {
			// send data to server
			L.e(Tag, "TAG ====="+TAG);
			if (TAG.equals("add")) {
				insertAddress();
			} else {
				updataAddress();
			}
			
			// Runs after the request call returns, on every submission that passes validation. The
			// id is "2" when Constans.isFromMain is set and "5" otherwise.
			if(Constans.isFromMain){
				Monitor.useMonitorId(this,"2","");
			}else{
				Monitor.useMonitorId(this, "5","");
			}
			
		}
	}

	/**
	 * Stays 0 until an area is picked or a location fix is applied. At 3001, an update sends the
	 * picked or located region instead of the bean's.
	 */
	private int updateCode = 0;

	class MyLocationListener implements BDLocationListener{

		/**
		 * Only GPS or network fixes overwrite province, city and county. For any other type, the
		 * earlier values, if any, are looked up and shown again.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS or network fixes overwrite province, city and county. For any other type,
			// the earlier values, if any, are looked up and shown again.
			if (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
				province = location.getProvince().toString();
				city = location.getCity().toString();
				county = location.getDistrict().toString();
				String street = location.getStreet().toString();
				String streetNumber = location.getStreetNumber().toString();
				L.i("lg", "address ===" + location.getAddrStr().toString());
				detailedAddress = street + streetNumber;
				L.i(Tag, "Street ===" + detailedAddress);
				L.i(Tag, "privince ===" + province + "\n city ===" + city
								+ " \n county ===" + county);
			}
			 // province stays null until an area is picked or a fix is read, so the code lookup
			 // and address text are skipped on a first failed fix.
			 if (province != null) {
			 getCodeAndAddrStr(province, city, county);
			 address = province + city + county;
			 }
			 // Message 1 is sent whether or not a fix was usable, so the dialog is always closed.
			 // mHandler was built with the activity, so the UI changes run on that thread.
			 mHandler.sendEmptyMessage(1);
		}
		
	}
	
	/**对回传过来的位置做出相应*/
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The fix is applied, and the client stopped, only while the location dialog is
				// still showing.
				if (alertDialog != null & alertDialog.isShowing()) {
					alertDialog.dismiss();
				 if (address != null) {
				 tv_area.setText(address);
				 tv_details_address.setText(detailedAddress);
				 // A located area counts like a picked one, so updates send the located region and
				 // its looked-up codes.
				 updateCode = 3001;
				 }
				 mLocationClient.stop();
				}
				break;
		
			}
		}
		
	};
	/**查看位置点击事件**/
	private class locationAddress implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			LayoutInflater mInflater = LayoutInflater
					.from(AddAddressActivity.this);
			View orderDialogView = mInflater.inflate(
					R.layout.ms_dialog_location, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(AddAddressActivity.this);
			builder.setView(orderDialogView);
			// Kept in a field so mHandler can dismiss it when a result arrives.
			alertDialog = builder.create();
			alertDialog.show();
			// Sets the options and starts the client off the click handler. The fix later arrives
			// through MyLocationListener.
			new Thread() {
				@Override
				public void run() {
					initLocation();
					mLocationClient.start();
					
				}
			}.start();
		}
		
	}
	
	/**添加地址*/
	private void insertAddress(){
		// The region fields are used as they stand, so they must already have been filled by the
		// picker or a location fix.
		showProgress();
		String dataJson = null;
		try {	
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("customerid", Constans.senderAccount);
			jsonObject.put("provName", province);
			jsonObject.put("provCode", provinceCode);
			jsonObject.put("cityName", city);
			jsonObject.put("cityCode", cityCode);
			jsonObject.put("areaName", county);
			jsonObject.put("areaCode", countyCode);
			jsonObject.put("detailAddress", detailedAddress);
			jsonObject.put("name", name);
			jsonObject.put("phone", tel);
			jsonObject.put("phone2", phone);
			jsonObject.put("addressType", "0");
			jsonObject.put("updateTime",BasicTools.getCurrentTime());
			jsonObject.put("isDefault", "0");
			jsonArray.put(jsonObject);

			String jsonstr = jsonArray.toString();
			L.i(Tag, "添加地址提交的参数 ====="+jsonstr);
			// The object is wrapped in a one-element array and the brackets are then cut off, so
			// "[{...}]" becomes the object text "{...}".
			dataJson = jsonstr.substring(1, jsonstr.length() - 1);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// "PTX1" is the transaction used for adding an address. The answer goes to insertListener.
		new VolleyHttp().volleyPOST(this, dataJson, "PTX1", insertListener);

	}
	/**添加地址的返回*/
	HttpListener insertListener = new HttpListener() {
		
		@Override
		public void onResponse(String result) {
			dismissProgress();
			L.i(Tag, "result:" + result);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// Only response_code "00" reads the nested "data" JSON string. Any other code
				// shows response_msg instead.
				if (jsonObject.getString("response_code").equals("00")) {
					String data = jsonObject.getString("data");
					JSONObject formdata = new JSONObject(data);
					// The pattern "\\s*" strips all whitespace, so "添加 成功" becomes "添加成功" before
					// it is shown and tested.
					String message = formdata.getString("message").replaceAll("\\s*", "");
					BasicTools.showToast(getApplicationContext(), message);
					// Any message containing "成功" counts as success and closes the page with the
					// new entry.
					if (message.contains("成功")) {
						addIntentData();
					}
				} else {
					String message = jsonObject.getString("response_msg")
							.replaceAll("\\s*", "");
					BasicTools.showToast(getApplicationContext(), message);
					btn_save.setEnabled(true);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				BasicTools.showToast(getApplicationContext(), "数据解析失败");
				btn_save.setEnabled(true);
			}

		}
		
		@Override
		public void onError(String error) {
			dismissProgress();
			BasicTools.showToast(getApplicationContext(), error);
			btn_save.setEnabled(true);
		}
	};
	
	/**将数据传回上一页面*/
	private void addIntentData() {
		// -1 is the value of RESULT_OK. The second phone is not copied into the returned item.
		Intent intent = new Intent();
		AddressInfo date = new AddressInfo();
		date.setName(name);
		date.setPhone(tel);
		date.setDetailAddress(detailedAddress);
		date.setProvName(province);
		date.setProvCode(provinceCode);
		date.setCityName(city);
		date.setCityCode(cityCode);
		date.setAreaName(county);
		date.setAreaCode(countyCode);
		intent.putExtra("data", date);
		this.setResult(-1, intent);
		finish();
	}
	
	/**地址修改*/
	private void updataAddress(){
		// customerid and sid come from bean, so this path needs modify mode, where bean is set.
		showProgress();
		String mJson = null;
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("customerid", bean.getCustomerid());
			L.i(Tag, "customerid ====="+bean.getCustomerid());
			jsonObject.put("sid", bean.getSid());
			L.i(Tag, "修改信息 ---------bean ==="+bean.toString());
			L.i(Tag, "修改----- sid===="+bean.getSid());
			// Chooses the picked or located region only after a pick or fix. Otherwise it resends
			// the bean's stored names and codes.
			if (updateCode == 3001) {
				jsonObject.put("provName", province);
				jsonObject.put("provCode", provinceCode);
				jsonObject.put("cityName", city);
				jsonObject.put("cityCode", cityCode);
				jsonObject.put("areaName", county);
				jsonObject.put("areaCode", countyCode);
			} else {
				jsonObject.put("provName", bean.getProvName());
				jsonObject.put("provCode", bean.getProvCode());
				jsonObject.put("cityName", bean.getCityName());
				jsonObject.put("cityCode", bean.getCityCode());
				jsonObject.put("areaName", bean.getAreaName());
				jsonObject.put("areaCode", bean.getAreaCode());
			}
			jsonObject.put("detailAddress", detailedAddress);
			jsonObject.put("name", name);
			jsonObject.put("phone", tel);
			jsonObject.put("phone2", phone);
			// addressType is sent here as the number 0, whereas insertAddress sends the string
			// "0".
			jsonObject.put("addressType", 0);
			jsonObject.put("updateTime", BasicTools.getCurrentTime());// 当前的时间
			// The default flag is kept from the existing entry rather than reset.
			jsonObject.put("isDefault", bean.getIsDefault());
			jsonArray.put(jsonObject);

			String jsonstr = jsonArray.toString();
			mJson = jsonstr.substring(1, jsonstr.length() - 1);
			L.i(Tag, "修改上传的参数===="+mJson);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// "PTX3" is the update transaction. updateListener handles the answer.
		new VolleyHttp().volleyPOST(this, mJson, "PTX3", updateListener);

	}
	/***地址修改返回*/
	HttpListener updateListener = new HttpListener() {
		@Override
		public void onResponse(String result) {
			dismissProgress();
			L.i(Tag, "修改返回 resutl:" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("response_code").equals("00")) {
					String data = jsonObject.getString("data");
					JSONObject formdata = new JSONObject(data);
					String message = formdata.getString("message").replaceAll(
							"\\s*", "");
					// Unlike the insert path, only the exact text "修改成功" counts as success. The
					// toast is shown in both cases.
					if (message.equals("修改成功")) {

						updateIntent();
					}
					BasicTools.showToast(getApplicationContext(), message);
				} else {
					String message = jsonObject.getString("response_msg")
							.replaceAll("\\s*", "");
					BasicTools.showToast(getApplicationContext(), message);
					btn_save.setEnabled(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				BasicTools.showToast(getApplicationContext(), "数据解析失败");
				btn_save.setEnabled(true);
			}

		}

		@Override
		public void onError(String error) {
			// Re-enables the standard button so the user can retry after a network error.
			btn_save.setEnabled(true);
			dismissProgress();
			BasicTools.showToast(getApplicationContext(), error);
		}
	};
	
	
	/**修改信息返回*/
	private void updateIntent() {
		// Builds the returned entry from the edited form while keeping sid, customerid and
		// isDefault from bean. It uses the same region choice as updataAddress, so the caller sees
		// what was sent.
		Intent intent2 = new Intent();
		AddressInfo data = new AddressInfo();
		data.setSid(bean.getSid());
		data.setCustomerid(bean.getCustomerid());
		data.setIsDefault(bean.getIsDefault());
		data.setName(name);
		data.setPhone(tel);
		data.setPhone2(phone);
		data.setDetailAddress(detailedAddress);
		if (updateCode == 3001) {
			data.setProvName(province);
			data.setProvCode(provinceCode);
			data.setCityName(city);
			data.setCityCode(cityCode);
			data.setAreaName(county);
			data.setAreaCode(countyCode);
		} else {
			data.setProvName(bean.getProvName());
			data.setProvCode(bean.getProvCode());
			data.setCityName(bean.getCityName());
			data.setCityCode(bean.getCityCode());
			data.setAreaName(bean.getAreaName());
			data.setAreaCode(bean.getAreaCode());
		}
		intent2.putExtra("data", data);
		this.setResult(-1, intent2);
		finish();
	}

}
