/*
 * Presents a menu of today's transaction queries: initActivity sets the layout and title, finds
 * the list and calls initData, which builds three items, each pairing a title with a Runnable that
 * opens one query screen, and gives them to NoIconMenuListAdapter. The header back icon and the
 * back key both just finish the activity.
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
import com.chinaums.mpos.activity.acquire.DayTransactionActivity;
import com.chinaums.mpos.activity.adapter.NoIconMenuListAdapter;
import com.chinaums.mpos.model.ListItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 当天交易查询
 */
public class DayTransactionManageActivity extends AutoOrientationActivity {

	@AbIocView(id = R.id.head_title)
	private TextView headTitle;
	
	@AbIocView(id = R.id.head_back, click = "btnClickImageBack")
	private ImageView headBack;
	
	private ListView listview;

	private NoIconMenuListAdapter adapter = null;

	@Override
	protected void initActivity(int orietation) {
		setContentView(R.layout.activity_day_transaction);
		headTitle.setText(R.string.todayGatheringTrade);
		// Found here after setContentView because the field has no injection annotation.
		listview = (ListView) findViewById(R.id.manage_listview);

		initData();
	}

	/** 菜单列表初始化 */
	 private void initData() {

		// Items show in insertion order: the day's transactions, electronic cash already uploaded,
		// then electronic cash not yet uploaded.
		List<ListItemInfo> list = new ArrayList<ListItemInfo>();

		ListItemInfo merchant_aquire = new ListItemInfo();
		merchant_aquire.titleResId = R.string.today_acquire_query_notecash;

		merchant_aquire.function = new Runnable() {

			@Override
			public void run() {
				btnClickTransactionDday();
			}
		};
		list.add(merchant_aquire);

		ListItemInfo ecashUploadedTransaction = new ListItemInfo();
		ecashUploadedTransaction.titleResId = R.string.today_acquire_query_ecash_uploaded;

		ecashUploadedTransaction.function = new Runnable() {

			@Override
			public void run() {
				btnClickSentCashTransaction();
			}
		};
		list.add(ecashUploadedTransaction);

		ListItemInfo ecashNotyetUploadTransaction = new ListItemInfo();
		ecashNotyetUploadTransaction.titleResId = R.string.today_acquire_query_ecash_notupload;

		ecashNotyetUploadTransaction.function = new Runnable() {

			@Override
			public void run() {
				btnClickNoSentCashTransaction();

			}
		};
		list.add(ecashNotyetUploadTransaction);

		// The adapter receives this activity as context along with the finished list.
		adapter = new NoIconMenuListAdapter(list, this);
		listview.setAdapter(adapter);
	}

	/**
	 * Only defers to the parent; nothing is reloaded on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void btnClickImageBack(View v) {
		finish();
	}

	/**
	 * Back finishes directly, without the parent class's back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 当日商业交易查询
	 */
	public void btnClickTransactionDday() {
		Intent intent = new Intent(this, DayTransactionActivity.class);
		// The first two screens receive promptFlag false; the not-yet-uploaded screen is started
		// with no extras.
		intent.putExtra("promptFlag", false);
		startActivity(intent);
	}

	/**
	 * 电子现金已上报交易查询
	 */
	public void btnClickSentCashTransaction() {
		Intent intent = new Intent(this, EcashUploadedTransactionActivity.class);
		intent.putExtra("promptFlag", false);
		startActivity(intent);
	}

	/**
	 * 电子现金未上报交易查询
	 */
	public void btnClickNoSentCashTransaction() {
		Intent intent = new Intent(this, EcashNotyetUploadTransactionActivity.class);
		startActivity(intent);
	}
}
