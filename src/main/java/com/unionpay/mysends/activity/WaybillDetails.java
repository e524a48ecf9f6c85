/*
 * Sets up the waybill detail screen. onCreate sets the layout, then gives the action bar its back
 * behaviour and title, then looks up the header views and the list. The layout must be set first,
 * because findViewById in initView only finds views after setContentView has run.
 */
package com.unionpay.mysends.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mysends.R;
import com.unionpay.mysends.adapter.WaybillDetaillAdapter;
import com.unionpay.mysends.view.actionbar.ActionBarViewModel;
import com.unionpay.mysends.view.actionbar.InitializeActionBar;

/**
 * Description:    运单详情
 */
public class WaybillDetails extends BaseActivity {

	// 头部
	private ImageView iv_icon;
	private TextView tv_number, tv_status;

	private ListView listView;

	/**
	 * Declared for the list rows, but nothing in this class creates it or attaches it to listView.
	 */
	private WaybillDetaillAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_waybill_details);
		// Runs before initView, so the title and back handler are in place before the content
		// views are looked up.
		actionBar();
		initView();
	}

	/**
	 * 头部
	 */
	private void actionBar() {
		ActionBarViewModel actionBarView = InitializeActionBar
				.initActionRightText(this);

		RelativeLayout goback = actionBarView.getBack();
		TextView centreView = actionBarView.getActionBarCenter();
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only this screen and returns to whichever activity started it.
				finish();
			}
		});
		// The title is fixed text and does not depend on the waybill shown.
		centreView.setText("运单详情");
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// 头部
		iv_icon = (ImageView) findViewById(R.id.iv_icon_waybillDetaill);
		tv_number = (TextView) findViewById(R.id.tv_number_waybillDetaill);
		tv_status = (TextView) findViewById(R.id.tv_status_waybillDetaill);

		// Only looked up here; no adapter or data is attached to it in this class.
		listView = (ListView) findViewById(R.id.listView_waybillDetaill);
	}

}
