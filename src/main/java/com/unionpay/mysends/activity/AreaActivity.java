/*
 * Lets the user pick a province, then a city, then a county from a bundled CSV asset, and returns
 * the choice to the caller as a result intent. readFile parses the asset once into province, city
 * and county lists and links them through maps keyed by code prefix. showData spreads whichever
 * level is current across three list views. onItemClick uses the Tag field as a state machine
 * (province, city, county) to decide which level a tap selects. Picking a county packs the names
 * and codes into the result and finishes; the tab views let the user step back to an earlier
 * level.
 */
package com.unionpay.mysends.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opencsv.CSVReader;
import com.unionpay.mysends.R;
import com.unionpay.mysends.adapter.AreaAdapter;
import com.unionpay.mysends.application.Constans;
import com.unionpay.mysends.model.CsvInfo;
import com.unionpay.mysends.utils.L;
import com.unionpay.mysends.view.MyListView;
import com.unionpay.mysends.view.actionbar.ActionBarViewModel;
import com.unionpay.mysends.view.actionbar.InitializeActionBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AreaActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Counties of the chosen city, looked up from countyMap in listChooseCity.
	 */
	private List<CsvInfo> CountyObject;
	/**
	 * Cities of the chosen province, looked up from cityMap.
	 */
	private List<CsvInfo> cityObject;
	/**
	 * Selections made so far; listChooseCounty reads both provinceBean and cityBean, so each must
	 * be set by the earlier taps.
	 */
	private CsvInfo provinceBean;
	private CsvInfo cityBean;
	// 竖向滑动条
	private MyListView lv_province;
	private MyListView lv_city;
	private MyListView lv_county;
	// 三级联动界面显示内容
	private TextView tv_province;
	private TextView tv_city;
	private TextView tv_county;
	// 三个值区域联动
	private TextView choosed_area;
	// 用来区分三级联动
	private String Tag;

	// 适配器
	private AreaAdapter areaAdapter;
	// 数据
	private List<CsvInfo> mList = new ArrayList<CsvInfo>();
	private String TAG = "AreaActivity";
	/**
	 * Three display columns built by showData: list1 takes items 0, 3, 6…, list2 takes items 1, 4,
	 * 7… and list3 takes items 2, 5, 8… of the current level, so a tap at position p in column k
	 * picks item 3p+k.
	 */
	private List<CsvInfo> list1;
	private List<CsvInfo> list2;
	private List<CsvInfo> list3;

	/**
	 * Kept as fields so the finally block in readFile can close both.
	 */
	InputStream is;
	private CSVReader csvreader;

	/**
	 * Filled once by readFile and sorted by code length; provinceList is shown again whenever the
	 * province tab is tapped.
	 */
	private ArrayList<CsvInfo> provinceList = new ArrayList<CsvInfo>();
	private ArrayList<CsvInfo> citysList = new ArrayList<CsvInfo>();
	private ArrayList<CsvInfo> countysList = new ArrayList<CsvInfo>();
	/**
	 * Keyed by province code (cityMap) or city code (countyMap); readFile stores a list, possibly
	 * empty, for every province and city it read.
	 */
	private HashMap<String, List<CsvInfo>> cityMap = new HashMap<String, List<CsvInfo>>();
	private HashMap<String, List<CsvInfo>> countyMap = new HashMap<String, List<CsvInfo>>();
	/**
	 * Code of the picked county, returned as the districtCode extra.
	 */
	private String districtCode;
	private CsvInfo countyBean;
	/**
	 * initView registers the city tab listener only while this is not 1; it is 0 at creation.
	 */
	int fromProvince = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_area);
		// Start at the province level; onItemClick advances this tag as selections are made.
		Tag = "province";
		initView();
	}

	private void initView() {
		ActionBarViewModel actionBarView = InitializeActionBar.initActionRightText(this);
		RelativeLayout goBack = actionBarView.getBack();
		TextView centreView = actionBarView.getActionBarCenter();
		goBack.setOnClickListener(new back());
		centreView.setText("联系人地址");
		choosed_area = (TextView) findViewById(R.id.choosed_area);
		lv_province = (MyListView) findViewById(R.id.lv_province);
		lv_province.setOnItemClickListener(this);
		lv_city = (MyListView) findViewById(R.id.lv_city);
		lv_city.setOnItemClickListener(this);
		lv_county = (MyListView) findViewById(R.id.lv_county);
		lv_county.setOnItemClickListener(this);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_province.setOnClickListener(this);
		tv_city = (TextView) findViewById(R.id.tv_city);
		if (fromProvince != 1) {
			tv_city.setOnClickListener(this);
		}
		tv_county = (TextView) findViewById(R.id.tv_county);
		// readFile must run before showData so that provinceList is filled.
		readFile();
		showData(provinceList);
	}

	/**
	 * Rebuilds all three columns on each call, so no items from the previous level remain. Trace
	 * for seven items: i=0 goes to list1 (provinceIndex=0), i=1 to list2, i=2 to list3, i=3 equals
	 * provinceIndex+3 and goes to list1, i=4 equals cityIndex+3, and so on, giving list1=[0,3,6],
	 * list2=[1,4] and list3=[2,5].
	 */
	private void showData(List<CsvInfo> list) {
		list1 = new ArrayList<CsvInfo>();
		list2 = new ArrayList<CsvInfo>();
		list3 = new ArrayList<CsvInfo>();
		int provinceIndex = 0;
		int cityIndex = 0;
		int countyIndex = 0;
		for (int i = 0; i < list.size(); i++) {
			CsvInfo info = list.get(i);
			if (i == 0 || i == provinceIndex + 3) {
				provinceIndex = i;
				list1.add(info);
				L.i(TAG, "list1 =====" + list1.toString());
			} else if (i == 1 || i == cityIndex + 3) {
				cityIndex = i;
				list2.add(info);
			} else if (i == 2 || i == countyIndex + 3) {
				countyIndex = i;
				list3.add(info);
			}

		}
		// Each column gets its own adapter; the areaAdapter field ends up holding only the last
		// one.
		areaAdapter = new AreaAdapter(this, list1);
		lv_province.setAdapter(areaAdapter);
		areaAdapter = new AreaAdapter(this, list2);
		lv_city.setAdapter(areaAdapter);
		areaAdapter = new AreaAdapter(this, list3);
		lv_county.setAdapter(areaAdapter);
	}

	/**
	 * The tapped column decides which sublist the position indexes into, and Tag decides the
	 * level. Province and city taps load the next level and then advance Tag; a county tap
	 * finishes the activity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		int viewId = parent.getId();
		if (viewId == R.id.lv_province) {
			if (Tag.equals("province")) {
				listChooseProvince(list1, position);
				Tag = "city";
			} else if (Tag.equals("city")) {
				listChooseCity(list1, position);
				Tag = "county";
			} else
				listChooseCounty(list1, position);

		} else if (viewId == R.id.lv_city) {
			if (Tag.equals("province")) {
				listChooseProvince(list2, position);
				Tag = "city";
			} else if (Tag.equals("city")) {
				listChooseCity(list2, position);
				Tag = "county";
			} else
				listChooseCounty(list2, position);

		} else if (viewId == R.id.lv_county) {
			if (Tag.equals("province")) {
				listChooseProvince(list3, position);
				Tag = "city";
			} else if (Tag.equals("city")) {
				listChooseCity(list3, position);
				Tag = "county";
			} else
				listChooseCounty(list3, position);
		}
	}

	private String cityName;

	/**
	 * Loads the picked province's cities into mList and redraws the columns, then highlights the
	 * city tab. showData copies mList into new column lists, so clearing mList later does not
	 * disturb the adapters.
	 */
	private void listChooseProvince(List<CsvInfo> list, int position) {
		provinceBean = list.get(position);
		choosed_area.setText(provinceBean.getAreaName());
		mList.clear();
		cityObject = cityMap.get(provinceBean.getCode());
		L.i(TAG, "bean ===" + cityObject.toString());
		mList.addAll(cityObject);
		showData(mList);
		tv_province.setBackgroundResource(R.color.xgb_white);
		tv_city.setBackgroundResource(R.color.xgb_orange);
		tv_county.setBackgroundResource(R.color.xgb_white);
		tv_province.setTextColor(ColorStateList.valueOf(Color.BLACK));
		tv_city.setTextColor(ColorStateList.valueOf(Color.WHITE));
		tv_county.setTextColor(ColorStateList.valueOf(Color.BLACK));
	}

	/**
	 * Records the city name for the duplicate check in listChooseCounty, shows province plus city,
	 * and loads that city's counties from countyMap.
	 */
	private void listChooseCity(List<CsvInfo> list, int position) {
		cityBean = list.get(position);
		cityName = cityBean.getAreaName();
		choosed_area.setText(provinceBean.getAreaName() + cityBean.getAreaName());
		mList.clear();
		L.i(TAG, "countyMap  ===" + countyMap.toString());
		L.i(TAG, "cityCode  ===" + cityBean.getCode().toString());
		CountyObject = countyMap.get(cityBean.getCode());
		L.i(TAG, "bean2 ===" + CountyObject.toString());
		mList.addAll(CountyObject);
		showData(mList);
		tv_province.setBackgroundResource(R.color.xgb_white);
		tv_city.setBackgroundResource(R.color.xgb_white);
		tv_county.setBackgroundResource(R.color.xgb_orange);
		tv_province.setTextColor(ColorStateList.valueOf(Color.BLACK));
		tv_city.setTextColor(ColorStateList.valueOf(Color.BLACK));
		tv_county.setTextColor(ColorStateList.valueOf(Color.WHITE));

	}

	private void listChooseCounty(List<CsvInfo> list, int position) {
		countyBean = list.get(position);
		districtCode = countyBean.getCode();
		String address;
		// When the county has the same name as the city, the name is not repeated: a city and
		// county both named X give province+X rather than province+X+X.
		if (countyBean.getAreaName().equals(cityName)) {
			address = provinceBean.getAreaName() + cityBean.getAreaName();
		} else {
			address = provinceBean.getAreaName() + cityBean.getAreaName() + countyBean.getAreaName();
		}
		String province = provinceBean.getAreaName();
		String provinceCode = provinceBean.getCode();
		String city = cityBean.getAreaName();
		String cityCode = cityBean.getCode();
		String county = countyBean.getAreaName();
		L.i(TAG, "省：" + province + " \n 市：" + city + "\n 区县：" + county);
		L.i("AreaActivity", "选择countryCode == ="+districtCode);
		choosed_area.setText(address);
		// Six extras carry the names and codes of all three levels; -1 equals Activity.RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("districtCode", districtCode);
		intent.putExtra("province", province);
		intent.putExtra("provinceCode", provinceCode);
		intent.putExtra("city", city);
		intent.putExtra("cityCode", cityCode);
		intent.putExtra("county", county);
		setResult(-1, intent);
		finish();

	}

	// 读取本地csv文件
	private void readFile() {
		// Each row needs at least two columns, code then name. The code's length sets its level: 3
		// characters for a province, 6 for a city, 10 for a county; rows of any other length are
		// dropped.
		try {
			is = getApplicationContext().getAssets().open("address.csv");
			InputStreamReader isReader = new InputStreamReader(is);
			csvreader = new CSVReader(isReader);
			List<String[]> datas = csvreader.readAll();
			for (String[] strs : datas) {
				CsvInfo csvInfo = new CsvInfo(strs[0], strs[1]);
				if (strs[0].length() == 3) {
					// Code "009" is moved to the front of the province list; all other provinces
					// keep file order.
					if (strs[0].equals("009")) {
						provinceList.add(0, csvInfo);
					} else
						provinceList.add(csvInfo);
				} else if (strs[0].length() == 6) {
					citysList.add(csvInfo);
				} else if (strs[0].length() == 10) {
					countysList.add(csvInfo);
				}
			}

			// A city belongs to a province when its code starts with the province code, e.g. city
			// 123456 under province 123.
			for (CsvInfo province : provinceList) {
				List<CsvInfo> cityList = new ArrayList<CsvInfo>();
				String code = province.getCode();
				for (CsvInfo city : citysList) {
					if (city.getCode().startsWith(code)) {
						cityList.add(city);
					}
				}
				cityMap.put(code, cityList);
			}
			// Counties are matched to cities the same way: a 10-character county code must start
			// with the 6-character city code.
			for (CsvInfo city : citysList) {
				List<CsvInfo> countyList = new ArrayList<CsvInfo>();
				String code = city.getCode();
				for (CsvInfo countys : countysList) {
					String conutyCode = countys.getCode();
					if (conutyCode.startsWith(code)) {

						countyList.add(countys);
					}
				}
				countyMap.put(code, countyList);
			}

		} catch (IOException e) {
			// An IOException can come only from opening or reading the asset, before any row is
			// sorted, so all lists and maps stay empty.
			e.printStackTrace();
		} finally {
			// The stream and the reader are closed here whether or not parsing succeeded.
			try {
				if (is != null) {
					is.close();
				}
				if (csvreader != null) {
					csvreader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	

	/**
	 * The province tab always returns to the full province list. The city tab works only once a
	 * province has been picked, and reloads that province's cities. The county tab has no
	 * listener, so the county level is reached only by picking a city.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.tv_province) {
			fromProvince = 1;
			Tag = "province";
			showData(provinceList);
			tv_province.setBackgroundResource(R.color.xgb_orange);
			tv_city.setBackgroundResource(R.color.xgb_white);
			tv_county.setBackgroundResource(R.color.xgb_white);
			tv_province.setTextColor(ColorStateList.valueOf(Color.WHITE));
			tv_city.setTextColor(ColorStateList.valueOf(Color.BLACK));
			tv_county.setTextColor(ColorStateList.valueOf(Color.BLACK));
		} else if (viewId == R.id.tv_city) {
			if (provinceBean != null) {
				Tag = "city";
				mList.clear();
				cityObject = cityMap.get(provinceBean.getCode());
				L.i("lg", "bean ===" + cityObject.toString());
				mList.addAll(cityObject);
				showData(mList);
				tv_province.setBackgroundResource(R.color.xgb_white);
				tv_city.setBackgroundResource(R.color.xgb_orange);
				tv_county.setBackgroundResource(R.color.xgb_white);
				tv_province.setTextColor(ColorStateList.valueOf(Color.BLACK));
				tv_city.setTextColor(ColorStateList.valueOf(Color.WHITE));
				tv_county.setTextColor(ColorStateList.valueOf(Color.BLACK));
			}

		}

	}

	/**
	 * Back button closes the activity without setting a result.
	 */
	private class back implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			finish();
		}

	}
	
	/**
	 * Resume and pause are forwarded to the Constans hooks.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Constans.umOnResume(AreaActivity.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Constans.umOnPause(AreaActivity.this);
	}

}
