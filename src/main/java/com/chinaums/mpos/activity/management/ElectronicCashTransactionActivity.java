/*
 * Shows a fixed three-entry navigation list for e-cash transaction records. initData fills
 * listItem before the adapter is created over it, and the adapter is also given this activity.
 * Each of the three public methods without a View parameter starts one query screen: uploaded,
 * not-yet-uploaded or transfer transactions.
 */
package com.chinaums.mpos.activity.management;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.adapter.ElectronicCashTransactionAdapter;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 电子现金交易记录导航界面
 * 
 * 
 */
public class ElectronicCashTransactionActivity extends
		AutoOrientationActivity {

	@AbIocView(click = "btnClickImageBack", id = R.id.head_back)
	private ImageView headBack;
	@AbIocView(id = R.id.head_title)
	private TextView headTitle;
	private ListView listview;
	private ElectronicCashTransactionAdapter listItemAdapter = null;
	/**
	 * Each entry maps "item_imageview" to a drawable resource id and "item_title" to a title
	 * string already resolved from resources.
	 */
	private LinkedList<HashMap<String, Object>> listItem;

	@Override
	protected void initActivity(int orietation) {
		setContentView(R.layout.activity_managecenter);
		headTitle.setText(R.string.iccard_elec_cash_trans);
		listview = (ListView) findViewById(R.id.manage_listview);
		listItem = new LinkedList<HashMap<String, Object>>();
		initData();
		listItemAdapter = new ElectronicCashTransactionAdapter(this, listItem);
		listview.setAdapter(listItemAdapter);
	}

	/**
	 * Adds the entries in display order, first to third; it must run before the adapter is built
	 * so the list is complete when first shown.
	 */
	private void initData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("item_imageview", R.drawable.bg_electronic_cash1);
		map.put("item_title", getResources().getString(
				R.string.manage_electronic_cash1));
		listItem.add(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("item_imageview", R.drawable.bg_electronic_cash2);
		map1.put("item_title", getResources().getString(
				R.string.manage_electronic_cash2));
		listItem.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("item_imageview", R.drawable.bg_electronic_cash3);
		map2.put("item_title", getResources().getString(
				R.string.manage_electronic_cash3));
		listItem.add(map2);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Bound as the click handler of the back image through its annotation; it closes this screen.
	 */
	public void btnClickImageBack(View v) {

		finish();
	}

	public void btnClickSentCashTransaction() {
		Intent intent = new Intent(this, EcashUploadedTransactionActivity.class);
		startActivity(intent);
	}

	public void btnClickNoSentCashTransaction() {
		Intent intent = new Intent(this, EcashNotyetUploadTransactionActivity.class);
		startActivity(intent);
	}

	public void btnClickCashTransaction() {
		Intent intent = new Intent(this,
				EcashTransferTransactionActivity.class);
		startActivity(intent);
	}
}
