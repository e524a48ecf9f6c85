/*
 * Builds a delivery order: the user fills in merchant number, contact, phones, region and street
 * address, either by typing, picking a saved address, choosing a region or using the device
 * location, then confirms in a dialog before the form is posted. The region name and code fields
 * are shared state. They are written by onActivityResult, MyLocationListener and
 * getCodeAndAddrStr, and read by showDialog and httpRquest. Submitting runs getParamater to
 * validate, then showDialog, and only the dialog's confirm button calls httpRquest, whose reply is
 * handled by backListener. Both submit buttons start disabled and are enabled by three text
 * watchers.
 */
package com.unionpay.mysends.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.unionpay.mysends.R;
import com.unionpay.mysends.application.Constans;
import com.unionpay.mysends.http.HttpListener;
import com.unionpay.mysends.http.VolleyHttp;
import com.unionpay.mysends.model.AddressInfo;
import com.unionpay.mysends.model.CsvInfo;
import com.unionpay.mysends.utils.BasicTools;
import com.unionpay.mysends.utils.L;
import com.unionpay.mysends.utils.MTextWatcher;
import com.unionpay.mysends.utils.WRFile;
import com.unionpay.mysends.view.actionbar.ActionBarViewModel;
import com.unionpay.mysends.view.actionbar.InitializeActionBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseOrderActivity extends BaseActivity implements
		OnClickListener {
	private final String Tag = "PurchaseOrderActivity";
	private TextView et_address;
	private EditText et_phone1, et_phone2, et_contacs, et_details_address,
			et_remake, et_merchantNo, et_merchant_name;
	private ImageView iv_add;
	/**
	 * Region names and codes plus the validated form values; whichever source wrote them last
	 * (address book, region picker or location) is what the dialog and the request use.
	 */
	private String provinceName, cityName, countyName, provinceCode, cityCode,
			countyCode, detailaddress, phone1, phone2, remake, shopid,
			shopname, name;
	private Button btn_submit,btn_submit_syt;
	private AddressInfo info;
	private LocationClient mLocationClient;
	/**
	 * Location progress dialog, created on each tap of the location icon and dismissed by mHandler
	 * once a result is posted.
	 */
	private AlertDialog alertDialog;

	/**
	 * The three flags start true and are cleared by their watchers; both submit buttons are
	 * enabled only after all three watchers have seen an edit, and no watcher sets a flag back.
	 */
	private boolean shopIdIsEmpty = true;
	TextWatcher shopIdWatcher = new TextWatcher() {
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
			// afterTextChanged receives the field's Editable, so any edit clears this flag.
			if (s != null) {
				shopIdIsEmpty = false;
			}
			if (!addressIsEmpty && !shopIdIsEmpty &&!nameIsEmpty) {
				btn_submit_syt.setEnabled(true);
				btn_submit.setEnabled(true);
			}
		}
	};
	private boolean nameIsEmpty = true;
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
			if (s != null) {
				nameIsEmpty = false;
			}
			if (!addressIsEmpty && !shopIdIsEmpty &&!nameIsEmpty) {
				btn_submit_syt.setEnabled(true);
				btn_submit.setEnabled(true);
			}
		}
	};
	private boolean addressIsEmpty = true;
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
			if (s != null) {
				addressIsEmpty = false;
			}
			if (!addressIsEmpty && !shopIdIsEmpty &&!nameIsEmpty) {
				btn_submit_syt.setEnabled(true);
				btn_submit.setEnabled(true);
			}
			// The warning fires past 48 characters, e.g. a 49-character detail address shows the
			// 50-character toast, and it repeats on every further edit while the text stays that
			// long.
			if (s.toString().length() > 48) {
				BasicTools.showToast(getApplicationContext(), "最多可输入50字");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_order);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		ActionBarViewModel actionBarView = InitializeActionBar
				.initActionRightImage(this);
		RelativeLayout goback = actionBarView.getBack();
		final TextView centreView = actionBarView.getActionBarCenter();
		ImageView location = actionBarView.getActionBarRight();
		location.setImageResource(R.drawable.location_small);
		location.setOnClickListener(new locationAddress());
		goback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		centreView.setText("配送签购单");

		// 商户号
		TextView tv_merchantNo = (TextView) findViewById(R.id.tv_merchantNo_purchase);
		tv_merchantNo.setText(BasicTools.setColor(BasicTools.ORANGE, "商户号*",
				"*"));
		// 联系人
		TextView tv_contacs = (TextView) findViewById(R.id.tv_contacs_purchase);
		tv_contacs
				.setText(BasicTools.setColor(BasicTools.ORANGE, "联系人*", "*"));
		// 联系方式1
		TextView tv_phone1 = (TextView) findViewById(R.id.tv_phone1_purchase);
		tv_phone1.setText(BasicTools
				.setColor(BasicTools.ORANGE, "联系方式1*", "*"));
		// 配送地区
		TextView tv_address = (TextView) findViewById(R.id.tv_address_purchase);
		tv_address.setText(BasicTools.setColor(BasicTools.ORANGE, "配送地区*",
				"*"));
		// 详细地址
		TextView tv_details_address = (TextView) findViewById(R.id.tv_details_address_purchase);
		tv_details_address.setText(BasicTools.setColor(BasicTools.ORANGE,
				"详细地址*", "*"));

		// 商户号
		et_merchantNo = (EditText) findViewById(R.id.et_merchantNo_purchase);
		et_merchantNo.addTextChangedListener(shopIdWatcher);
		// 商户名
		et_merchant_name = (EditText) findViewById(R.id.et_merchant_name_purchase);
		// 联系人
		et_contacs = (EditText) findViewById(R.id.et_contacs_purchase);
		et_contacs.addTextChangedListener(nameWatcher);
		// 联系方式1
		et_phone1 = (EditText) findViewById(R.id.et_phone1_purchase);
		// 联系方式2
		et_phone2 = (EditText) findViewById(R.id.et_phone2_purchase);
		// 配送地区
		et_address = (TextView) findViewById(R.id.et_address_purchase);
		et_address.setOnClickListener(this);
		// 详细地址
		et_details_address = (EditText) findViewById(R.id.et_details_address_purchase);
		et_details_address.addTextChangedListener(watcher);
		// 备注
		et_remake = (EditText) findViewById(R.id.et_remake_purchase);
		// The remarks field uses the shared watcher class, constructed with this activity and 50.
		et_remake
				.addTextChangedListener(new MTextWatcher(this, 50).textWatcher);
		// 从地址簿选择
		iv_add = (ImageView) findViewById(R.id.iv_add_purchase);
		iv_add.setOnClickListener(this);
		// 提交
		btn_submit = (Button) findViewById(R.id.btn_submit_purchase);
		btn_submit.setOnClickListener(this);
		// Both buttons stay disabled until the watchers enable them; only one of the two is
		// visible at a time.
		btn_submit.setEnabled(false);
		
		btn_submit_syt = (Button) findViewById(R.id.btn_submit_syt_purchase);
		btn_submit_syt.setOnClickListener(this);
		btn_submit_syt.setEnabled(false);
		
		L.i("lg", "-----------------------------初始化1");
		// When Constans.customerSource is "02" the alternate background and submit button are
		// shown instead; both buttons lead to the same getParamater path.
		if (Constans.customerSource.equals("02")) {
			findViewById(R.id.ll_purchase).setBackgroundResource(R.color.ms_syt_background);
			btn_submit.setVisibility(View.GONE);
			btn_submit_syt.setVisibility(View.VISIBLE);
		}

		// 定位
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(new MyLocationListener()); // 注册监听函数
		
		L.i("lg", "-----------------------------初始化2");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 5001 opens the address book and 5002 the region picker; onActivityResult
		// tells the replies apart by these codes.
		case R.id.iv_add_purchase:
			Intent intent = new Intent(this, AddressActivity.class);
			startActivityForResult(intent, 5001);
			break;
		case R.id.et_address_purchase:
			Intent i = new Intent(this, ChoiceAddressActivity.class);
			startActivityForResult(i, 5002);
			break;
		case R.id.btn_submit_purchase:
			getParamater();
			break;
		case R.id.btn_submit_syt_purchase:
			getParamater();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.i(Tag, "onActivityResult ---- requestCode=="
				+ requestCode + "--resultCode==" + resultCode);
		// An address-book pick fills every contact field plus region names and codes from the
		// returned AddressInfo, while a region-picker reply replaces only region names and codes.
		if (requestCode == 5001 && resultCode == RESULT_OK) {
			info = (AddressInfo) data.getSerializableExtra("data");
			provinceName = info.getProvName();
			provinceCode = info.getProvCode();
			cityName = info.getCityName();
			cityCode = info.getCityCode();
			countyName = info.getAreaName();
			countyCode = info.getAreaCode();

			et_contacs.setText(info.getName());
			et_phone1.setText(info.getPhone());
			et_phone2.setText(info.getPhone2());
			et_address.setText(provinceName + cityName + countyName);
			et_details_address.setText(info.getDetailAddress());
		} else if (requestCode == 5002 && resultCode == RESULT_OK) {
			// The province name is read under the key proinceName, which must match the key the
			// sender uses.
			provinceName = data.getStringExtra("proinceName");
			provinceCode = data.getStringExtra("provinceCode");
			cityName = data.getStringExtra("cityName");
			cityCode = data.getStringExtra("cityCode");
			countyName = data.getStringExtra("countyName");
			countyCode = data.getStringExtra("countyCode");

			et_address.setText(provinceName + cityName + countyName);
		}
	}

	/**
	 * Validates fields top to bottom, stops at the first failure with a toast, and stores each
	 * accepted value in its field; only when all pass does it open the confirmation dialog.
	 * Example: shop ID "123456" (6 characters) stops at the 7-character check, phone1 "1234567"
	 * stops at the 8-character check, and an empty phone2 passes while "123" fails.
	 */
	private void getParamater() {
		shopid = et_merchantNo.getText().toString();
		if (shopid.equals(""))
			BasicTools.showToast(this, "请输入商户号");
		else if (shopid.length() < 7)
			BasicTools.showToast(this, "商户号不能少于7位");
		else {
			shopname = et_merchant_name.getText().toString();
			// 联系人
			name = et_contacs.getText().toString();
			if (name.equals(""))
				BasicTools.showToast(this, "请输入联系人");
			else {
				// 联系方式
				phone1 = et_phone1.getText().toString();
				if (phone1.equals(""))
					BasicTools.showToast(this, "请输入联系方式1");
				else if (phone1.length() < 8) {
					BasicTools.showToast(this, "输入联系方式1有误");
				} else {
					phone2 = et_phone2.getText().toString();
					if (!phone2.equals("")) {
						if (phone2.length() < 8) {
							BasicTools.showToast(this, "输入联系方式2有误");
							return;
						}
					}
					// 城市信息
					if (et_address.getText().toString().equals("")) {
						BasicTools.showToast(this, "请选择配送地区");
					} else {
						// 详细地址
						detailaddress = et_details_address.getText().toString();
						if (detailaddress.equals(""))
							BasicTools.showToast(this, "请输入详细地址");
						else {
							remake = et_remake.getText().toString();
							showDialog();
						}
					}
				}
			}
		}
	}

	/**
	 * Packs the stored values into one JSON object and posts it under the code PS01; showProgress
	 * here is paired with dismissProgress in both listener callbacks.
	 */
	private void httpRquest() {
		showProgress();
		String data = null;
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("customerid", Constans.senderAccount);
			jsonObject.put("name", name);
			jsonObject.put("phone1", phone1);
			jsonObject.put("phone2", phone2);
			jsonObject.put("provname", provinceName);
			jsonObject.put("provcode", provinceCode);
			jsonObject.put("cityname", cityName);
			jsonObject.put("citycode", cityCode);
			jsonObject.put("areaname", countyName);
			jsonObject.put("areacode", countyCode);
			jsonObject.put("detailaddress", detailaddress);
			jsonObject.put("shopid", shopid);
			jsonObject.put("memo", remake);
			jsonObject.put("shopname", shopname);

			jsonArray.put(jsonObject);
			String jsonstr = jsonArray.toString();
			L.i(Tag, "请求参数 === " + jsonstr);
			// Serialising a one-element array and cutting off the first and last characters leaves
			// the bare object text, e.g. [{"name":"A"}] becomes {"name":"A"}.
			data = jsonstr.substring(1, jsonstr.length() - 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new VolleyHttp().volleyPOST(getApplicationContext(), data, "PS01",
				backListener);
	}

	/**
	 * On response_code "00" the nested data string is parsed again: a non-empty orderId sets
	 * Constans.isSubmitSuccess and closes the page, while an empty one shows the server message.
	 * Any other code shows response_msg after the replaceAll, and malformed JSON is only printed.
	 */
	HttpListener backListener = new HttpListener() {
		@Override
		public void onResponse(String result) {
			dismissProgress();
			L.i(Tag, "result ====" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("response_code").equals("00")) {
					String data = jsonObject.getString("data");
					JSONObject object = new JSONObject(data);
					String orderId = object.getString("orderId");
					String msg = object.getString("message");
					if (orderId.equals("")) {
						BasicTools.showToast(PurchaseOrderActivity.this, msg);
					} else {
						Constans.isSubmitSuccess = true;
						finish();
					}
				} else {
					String msg = jsonObject.getString("response_msg")
							.replaceAll("//S*", "");
					BasicTools.showToast(PurchaseOrderActivity.this, msg);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String error) {
			dismissProgress();
			BasicTools.showToast(PurchaseOrderActivity.this, error);
		}
	};

	/**
	 * The dialog is not cancellable, so the user must press cancel, which keeps the form, or
	 * confirm, which is the only path to httpRquest.
	 */
	private void showDialog() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.dialog_purchase_order, null);
		TextView tv_cantacs = (TextView) v.findViewById(R.id.tv_cantacs);
		tv_cantacs.setText("联系人：" + name);
		TextView tv_tel = (TextView) v.findViewById(R.id.tv_tel);
		tv_tel.setText("联系方式：" + phone1);
		TextView tv_address = (TextView) v.findViewById(R.id.tv_address);
		tv_address.setText("地址：" + provinceName + cityName + countyName
				+ detailaddress);
		TextView tv_remake = (TextView) v.findViewById(R.id.tv_remake);
		tv_remake.setText("备注：" + remake);
		Button btn_cancle = (Button) v.findViewById(R.id.btn_cancle);
		Button btn_sure = (Button) v.findViewById(R.id.btn_sure);
		final Dialog mDialog = new Dialog(this, R.style.dialogStyle);
		mDialog.setContentView(v);
		mDialog.setCancelable(false);
		mDialog.show();
		btn_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				httpRquest();
			}
		});
	}

	/**
	 * Shows the location dialog, then sets the options and starts the client on a new thread; the
	 * result arrives through MyLocationListener and then mHandler.
	 */
	private class locationAddress implements OnClickListener {

		@Override
		public void onClick(View view) {
			LayoutInflater mInflater = LayoutInflater.from(PurchaseOrderActivity.this);
			View orderDialogView = mInflater.inflate(
					R.layout.ms_dialog_location, null);
			Builder builder = new AlertDialog.Builder(PurchaseOrderActivity.this);
			builder.setView(orderDialogView);
			alertDialog = builder.create();
			alertDialog.show();
			new Thread() {
				@Override
				public void run() {
					initLocation();
					mLocationClient.start();// 定位SDK
				}
			}.start();
		}
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode with address data matters because the listener reads province, city,
		// district and street from the result.
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	/**
	 * Message 1 is posted after each location callback; it copies the located names and street
	 * into the form, closes the dialog and stops the client, but only while the dialog is still
	 * showing.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (alertDialog != null & alertDialog.isShowing()) {
					alertDialog.dismiss();
					et_address.setText(provinceName + cityName + countyName);
					et_details_address.setText(detailaddress);
					mLocationClient.stop();
				}
			}
		};
	};

	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS or network results overwrite the names and detail address; for any other
			// result type the earlier stored values are passed on unchanged.
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation) {

				provinceName = location.getProvince().toString();
				cityName = location.getCity().toString();
	
				countyName = location.getDistrict().toString();
				String street = location.getStreet().toString();
				String streetNumber = location.getStreetNumber().toString();
				L.i("lg", "address ===" + location.getAddrStr().toString());
				// Street and street number are joined with no separator to form the detail
				// address.
				detailaddress = street + streetNumber;
				L.i(Tag, "Street ===" + detailaddress);
				L.i(Tag, "百度定位  province =" + provinceName
						+ "\n city =" + cityName + " \n county =" + countyName);
			}
			// Codes are looked up before the handler message is sent, so the form shows names and
			// codes from the same lookup.
			getCodeAndAddrStr(provinceName, cityName, countyName);
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Converts located names into codes through WRFile. The province record also replaces
	 * provinceName with its stored name, and the county lookup takes the city code, so the city
	 * lookup must run first.
	 */
	private void getCodeAndAddrStr(String province, String city, String county) {
		WRFile file = new WRFile(this);
		CsvInfo provinceInfo = file.getprovinceInfo(province);
		provinceName = provinceInfo.getAreaName();
		provinceCode = provinceInfo.getCode();
		cityCode = file.getCityCode(city);
		countyCode = file.getCountyCode(cityCode, county);
		L.i(Tag, "百度定位结果  province =" + provinceName + "\n city ="
				+ cityName + " \n county =" + countyName);
		L.i(Tag, "定位结果 provinceCode =" + provinceCode
				+ "\n cityCode =" + cityCode + "\n countyCode=" + countyCode);
	}
}
