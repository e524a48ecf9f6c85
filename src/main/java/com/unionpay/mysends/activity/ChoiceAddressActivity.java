/*
 * Contact address picker that walks province, city and county in one list view, with names and
 * codes supplied by ReadFile. itemClick records the level. Each tap in onItemClick resolves the
 * tapped name to a code, loads the next level and advances itemClick. A tap at the county level
 * returns all six names and codes as a result and finishes. The province and city buttons step
 * back to an earlier level and clear the choices below it.
 */
package com.unionpay.mysends.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mysends.R;
import com.unionpay.mysends.adapter.CityAdapter;
import com.unionpay.mysends.utils.L;
import com.unionpay.mysends.utils.ReadFile;
import com.unionpay.mysends.view.actionbar.ActionBarViewModel;
import com.unionpay.mysends.view.actionbar.InitializeActionBar;
import com.unionpay.mysends.view.sort.ContactItemInterface;
import com.unionpay.mysends.view.sort.ContactListViewImpl;

import java.util.List;

/**
 * 联系人地址页面
 *
 */
public class ChoiceAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

	private TextView tv_show_content;
	private Button btn_privince;
	private Button btn_city;
	private Button btn_county;
	private String provinceName;
	private String provinceCode;
	private String cityName;
	private String cityCode;
	private String countyName;
	private String countyCode;
	/**
	 * Path text shown in tv_show_content, built by concatenating the chosen names.
	 */
	private String address;

	private ContactListViewImpl listViewCity;
	private final String Tag = "ChoiceAddressActivity";
	private Context context;
	private ReadFile file;
	/**
	 * contactList holds the current level's items; filterList is used instead when inSearchMode is
	 * true.
	 */
	List<ContactItemInterface> contactList;
	List<ContactItemInterface> filterList;
	boolean inSearchMode = false;
	/**
	 * 点击的item记录，0就是点击省，1点击市，2点击县
	 */
	private int itemClick = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_address);
		context = getApplicationContext();
		actionBar();
		initView();
	}
	
	/**actionBar设置*/
	private void actionBar(){
		ActionBarViewModel actionBarView = InitializeActionBar.initActionRightText(this);
		RelativeLayout goback = actionBarView.getBack();
		TextView centreView = actionBarView.getActionBarCenter();
		goback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		centreView.setText("联系人地址");
	}

	private void initView() {
		tv_show_content = (TextView) findViewById(R.id.tv_show_content_ca);
		btn_privince = (Button) findViewById(R.id.btn_privince_ca);
		btn_privince.setOnClickListener(this);
		btn_city = (Button) findViewById(R.id.btn_city_ca);
		btn_city.setOnClickListener(this);
		btn_county = (Button) findViewById(R.id.btn_county_ca);
		listViewCity = (ContactListViewImpl) findViewById(R.id.listViewCity);
		listViewCity.setOnItemClickListener(this);
		// ReadFile is built on the application context before showProvinces, which needs it.
		file = new ReadFile(context);
		showProvinces();
	}
	


	/** 设置显示数据源 */
	private void setData() {
		// A fresh adapter is made for each level, so the list always matches contactList.
		CityAdapter adapter = new CityAdapter(this, R.layout.ms_city_item, contactList);
		listViewCity.setFastScrollEnabled(true);
		listViewCity.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_privince_ca) {
			// Nothing happens at the province level itself; from a lower level all choices are
			// cleared and the path text is emptied.
			if (itemClick == 1 || itemClick == 2) {
				showProvinces();
				itemClick = 0;
				address = "";
				tv_show_content.setText(address);
			}
		} else if (viewId == R.id.btn_city_ca) {
			// Works only from the county level: it returns to the current province's cities and
			// keeps provinceCode, which showCity needs.
			if (itemClick == 2) {
				itemClick = 1;
				showCity();
				address = provinceName;
				tv_show_content.setText(address);
			}
		}
	}
	
	/**
	 * 显示省份列表
	 */
	private void showProvinces() {
		btn_privince.setBackgroundResource(R.color.ms_orange);
		btn_privince.setTextColor(ColorStateList.valueOf(Color.WHITE));
		btn_city.setBackgroundResource(R.color.ms_white);
		btn_city.setTextColor(ColorStateList.valueOf(Color.BLACK));
		btn_county.setBackgroundResource(R.color.ms_white);
		btn_county.setTextColor(ColorStateList.valueOf(Color.BLACK));
		// All names and codes are reset, so a new province choice starts with nothing carried
		// over.
		provinceName = "";
		provinceCode = "";
		cityName = "";
		cityCode = "";
		countyName = "";
		countyCode = "";
		contactList = file.getSampleProvinceList();
		setData();
	}

	/**
	 * 显示市列表
	 */
	private void showCity() {
		btn_privince.setBackgroundResource(R.color.ms_white);
		btn_privince.setTextColor(ColorStateList.valueOf(Color.BLACK));
		btn_city.setBackgroundResource(R.color.ms_orange);
		btn_city.setTextColor(ColorStateList.valueOf(Color.WHITE));
		btn_county.setBackgroundResource(R.color.ms_white);
		btn_county.setTextColor(ColorStateList.valueOf(Color.BLACK));
		// Province fields are kept because getSampleCityList reads provinceCode.
		cityName = "";
		cityCode = "";
		countyName = "";
		countyCode = "";
		contactList = file.getSampleCityList(provinceCode);
		setData();
	}

	/**
	 * 显示县列表
	 */
	private void showCounty() {
		btn_privince.setBackgroundResource(R.color.ms_white);
		btn_privince.setTextColor(ColorStateList.valueOf(Color.BLACK));
		btn_city.setBackgroundResource(R.color.ms_white);
		btn_city.setTextColor(ColorStateList.valueOf(Color.BLACK));
		btn_county.setBackgroundResource(R.color.ms_orange);
		btn_county.setTextColor(ColorStateList.valueOf(Color.WHITE));
		// Nothing is cleared here; the cityCode set by the city tap selects the counties.
		contactList = file.getSampleCountyList(cityCode);		
		setData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Positions index the list that was shown, so in search mode the filtered list is used.
		List<ContactItemInterface> searchList;
		if (inSearchMode) {
			searchList = filterList;
		} else {
			searchList = contactList;
		}
		L.e(Tag, "itemClick === "+itemClick );
		if (itemClick == 0) {
			provinceName = searchList.get(position).getDisplayInfo();
			// provinceCode is set before showCity, which loads cities by it.
			provinceCode = file.getProvinceCode(provinceName);
			showCity();
			address = provinceName;
		} else if (itemClick == 1) {
			cityName = searchList.get(position).getDisplayInfo();
			// cityCode must be set here, before showCounty reads it.
			cityCode = file.getCityCode(cityName, provinceCode);
			showCounty();
			address = provinceName + cityName;
		} else if (itemClick == 2) {
			countyName = searchList.get(position).getDisplayInfo();
			countyCode = file.getCountyCode(cityCode, countyName);
			address = provinceName + cityName + countyName;
			
			// Result extras carry all three names and codes; the province name key is
			// "proinceName".
			Intent intent = new Intent();
			intent.putExtra("proinceName", provinceName);
			intent.putExtra("provinceCode", provinceCode);
			intent.putExtra("cityName", cityName);
			intent.putExtra("cityCode", cityCode);
			intent.putExtra("countyName", countyName);
			intent.putExtra("countyCode", countyCode);
			L.i(Tag, "传递的参数----countyName=="+countyName+"----+countyCode=="+countyCode);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		// Advances the level after every tap; after the county tap it reaches 3 while the activity
		// finishes.
		itemClick += 1;
		tv_show_content.setText(address);
	}
}
