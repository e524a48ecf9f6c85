/*
 * Shows the user's shipment orders in a paged list, plus a scrolling notice fetched from the
 * server. onCreate first copies the launch extras into the shared Constans fields, because both
 * requests send Constans.senderAccount. It then requests the notice (PS02) and page 1 of the
 * orders (PGB6). httpListener parses each page into findList, and setData either replaces or
 * extends list. Pulling up to load more bumps page, isLastPage stops further requests, and
 * onResume reloads from page 1 when any of the shared success flags is set.
 */
package com.unionpay.mysends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unionpay.mysends.R;
import com.unionpay.mysends.adapter.MainAdapter;
import com.unionpay.mysends.application.Constans;
import com.unionpay.mysends.http.HttpListener;
import com.unionpay.mysends.http.VolleyHttp;
import com.unionpay.mysends.http.monitor.Monitor;
import com.unionpay.mysends.model.SendsInfo;
import com.unionpay.mysends.utils.BasicTools;
import com.unionpay.mysends.utils.L;
import com.unionpay.mysends.view.AutoScrollTextView;
import com.unionpay.mysends.view.actionbar.ActionBarViewModel;
import com.unionpay.mysends.view.actionbar.InitializeActionBar;
import com.unionpay.mysends.view.listView.rerefsh.PullToRefreshLayout;
import com.unionpay.mysends.view.listView.swipeMenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendsMainActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Holds only the most recently received page; setData either adopts it as list or appends it
	 * to list.
	 */
	private List<SendsInfo> findList;
	private SwipeMenuListView listView;
	private final String LTag = "SendsMainActivity";
	/**
	 * One-based page number sent as currPage; onLoadMore increments it and onResume resets it to
	 * 1.
	 */
	private int page = 1; 
	/**
	 * Sent as pageSize. httpListener treats a page shorter than the literal 10 as the last one, so
	 * the two agree only while this stays 10.
	 */
	private int pageSiza = 10;
	/**
	 * Backs the adapter, so onItemClick's position indexes exactly the rows on screen.
	 */
	private List<SendsInfo> list = new ArrayList<SendsInfo>();
	/**
	 * Set when a page comes back short, or when a page after the first comes back empty;
	 * onLoadMore checks it before fetching.
	 */
	private boolean isLastPage;
	private PullToRefreshLayout referch_view;
	private AutoScrollTextView tv_prompt;
	private MainAdapter adapter;
	private String cashierId = "";
	private String authority = "";
	private boolean isSuccess;
	private String prompt1 = "";  //提示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_main);
	
		// The extra overrides the shared source only when present, so a launch without it keeps
		// whatever value Constans already holds.
		String source = getIntent().getStringExtra("customerSource");   
		L.i(LTag, "source === "+source);
		if (source != null) { 
			Constans.customerSource = source;
		}

		// Only source "02" carries a cashier ID. A missing ID becomes "" so that string
		// concatenation below never appends the text "null".
		if (Constans.customerSource.equals("02")) {
			cashierId = getIntent().getStringExtra("cashierId");
			L.i(LTag, "cashierId === "+cashierId);
			if (cashierId == null) {
				cashierId = "";
			}
		} 
		
		String customerId = getIntent().getStringExtra("customerId");   
		L.i(LTag, "customerId === "+customerId);
		// The account is customerId followed by cashierId, e.g. "C1" + "K9" gives "C1K9"; for
		// other sources cashierId stays "" and the account is just customerId.
		if (customerId != null) {
			Constans.senderAccount = customerId+cashierId;
			L.i(LTag, "Constans.senderAccount===="+Constans.senderAccount+"-----cashierId===="+cashierId);
		} 
		
		Monitor.createMonitorId(this, "0", "");
		// The account must already be set here, because getPromptContent and initView (through
		// getSendsInfo) both send it.
		actionBar();
		getPromptContent();
		initView();
	}

	private void actionBar() {
		ActionBarViewModel actionBarView = InitializeActionBar.initActionRightText(SendsMainActivity.this);
		RelativeLayout goback = actionBarView.getBack();
		TextView centreView = actionBarView.getActionBarCenter();
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		centreView.setText("物流小跟班");
	}

	private void initView() {
		if (Constans.customerSource.equals("02")) {
			findViewById(R.id.ll_mainLayout_main).setBackgroundResource(R.color.ms_syt_background);
		}
		findViewById(R.id.rl_query_main).setOnClickListener(this);
		findViewById(R.id.rl_send_main).setOnClickListener(this);
		findViewById(R.id.rl_address_main).setOnClickListener(this);
		findViewById(R.id.rl_purchase_order_main).setOnClickListener(this);
		tv_prompt = (AutoScrollTextView) findViewById(R.id.tv_prompt);
		listView = (SwipeMenuListView) findViewById(R.id.listView_main);
		referch_view = (PullToRefreshLayout) findViewById(R.id.referch_view);
		referch_view.setOnRefreshListener(new refreshListener());
		listView.setOnItemClickListener(this);

		// Initial load: page is still 1, so setData will create the adapter.
		getSendsInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_query_main:
			// 物流单号查询
			startActivity(new Intent(this, QueryActivity.class));
			break;
		case R.id.rl_send_main:
			// 发货
			startActivity(new Intent(this, SendActivity.class));
			Monitor.createMonitorId(this, "3", "");
			break;
		case R.id.rl_address_main:
			// 通讯录
			Constans.isFromMain = true;
			startActivity(new Intent(this, AddressActivity.class));
			break;
		case R.id.rl_purchase_order_main:  //采购单
			startActivity(new Intent(this, PurchaseOrderActivity.class));
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,SendDetailsActivity.class);
		// The selected order is passed to SendDetailsActivity under the extra key "data".
		intent.putExtra("data", list.get(position));
		startActivity(intent);
	}

	/**
	 * Parses the notice reply. Both "data" and its "message" are JSON text, so the reply is parsed
	 * three times. The first reminder entry's "0002" goes to Constans.prompt2, and the last
	 * entry's "0001" is scrolled on screen; with a single entry both come from one object. A
	 * missing key or an empty array throws JSONException, which is only printed, leaving the
	 * notice blank.
	 */
	HttpListener promptMsg = new HttpListener() {
		@Override
		public void onResponse(String result) {
			L.i(LTag, "提示语===" + result);
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("response_code").equals("00")) {
					String data = jsonObject.getString("data");
					JSONObject dataObj = new JSONObject(data);
					String msg = dataObj.getString("message");
					JSONObject obj = new JSONObject(msg);
					authority = obj.getString("authority");
					JSONArray jsonArray = obj.getJSONArray("reminder");
					Constans.prompt2 = jsonArray.getJSONObject(0).getString("0002");
					prompt1 = jsonArray.getJSONObject(jsonArray.length()-1).getString("0001");
					
					// Only authority "Y" reveals the purchase-order entry.
					if (authority.equals("Y")) {
						findViewById(R.id.rl_purchase_order_layout).setVisibility(View.VISIBLE);
						
					}
					tv_prompt.setText(prompt1);
					tv_prompt.init(getWindowManager());
					tv_prompt.setClickable(false);
					tv_prompt.setTextColor(BasicTools.ORANGE);
					tv_prompt.startScroll();
				}else {
					// The server message has all whitespace stripped before it is shown.
					String msg = jsonObject.getString("response_msg").replaceAll("\\s*", "");
					BasicTools.showToast(SendsMainActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override 
		public void onError(String error) {
			
		}
	};

	/**
	 * 获取提示语 
	 */
	private void getPromptContent() {
		// Wraps the object in an array and strips the brackets, leaving just {"customerid":...}.
		// If building fails, data stays null and is still posted.
		JSONArray jsonArray = null;
		String data = null;
		try {
			jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("customerid",Constans.senderAccount);
			jsonArray.put(jsonObject);
			String jsonstr = jsonArray.toString();
			//去掉[]
			data = jsonstr.substring(1, jsonstr.length()-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new VolleyHttp().volleyPOST(getApplicationContext(), data,
				"PS02", promptMsg);
	}
	
	/**
	 * 获取寄件信息
	 */
	HttpListener httpListener = new HttpListener() {
		@Override
		public void onResponse(String result) {
			dismissProgress();
			isSuccess = true;
			// A page above 1 means a pull-up load is in progress, so its footer must be closed;
			// page-1 loads show no footer.
			if (page > 1) {
				referch_view.loadmoreFinish(0);
			}
			L.i(LTag, "result ===" + result);
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("response_code").equals("00")) {
					String dataStr = jsonObject.getString("data");
					String ordersStr = new JSONObject(dataStr).getString("orders");
					Gson gson = new Gson();
					// Gson maps the "orders" JSON text onto a list of SendsInfo.
					findList = gson.fromJson(ordersStr, new TypeToken<List<SendsInfo>>(){}.getType());
					// An empty page 1 only shows a toast and leaves the list untouched. An empty
					// later page marks the end. One to nine items are shown and also mark the end.
					// Exactly ten are shown and allow another load.
					if (findList.size() == 0) {
						if (page == 1) {
							BasicTools.showToast(SendsMainActivity.this, "您没有物流订单");
						} else {
							isLastPage = true;
						}
					}else {
						if (findList.size() < 10) {
							isLastPage = true;
						}
						setData();	
					}
				}else {
					String msg = jsonObject.getString("response_msg").replaceAll("\\s*", "");
					BasicTools.showToast(SendsMainActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onError(String error) {
			isSuccess = true;
			dismissProgress();
			// Closes the load-more footer, as on success, so the pull-up gesture does not stay
			// stuck.
			if (page > 1) {
				referch_view.loadmoreFinish(0);
			}
			BasicTools.showToast(SendsMainActivity.this, error);
		}
	};
	
	/**
	 * Shows progress, then posts senderAccount, currPage and pageSize under PGB6. The reply is
	 * handled by httpListener.
	 */
	private void getSendsInfo() {
		showProgress();
		String data = null;
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("senderAccount",Constans.senderAccount);
			jsonObject.put("currPage",page);
			jsonObject.put("pageSize",pageSiza);
			jsonArray.put(jsonObject);
			String jsonstr = jsonArray.toString();
			//去掉[]
			data = jsonstr.substring(1, jsonstr.length()-1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new VolleyHttp().volleyPOST(SendsMainActivity.this, data, "PGB6", httpListener);
	}
	
	/**
	 * Page 1 replaces list and builds a new adapter on it. Later pages append to that same list
	 * and only notify, so they rely on the adapter created for page 1.
	 */
	private void setData() {
		if (page == 1) {
			list = findList;
			adapter = new MainAdapter(this, list);
			listView.setAdapter(adapter);
		}else {
			list.addAll(findList);
			adapter.notifyDataSetChanged();
		}
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any of the three shared flags forces a reload from page 1. They are cleared first, so
		// one flag set causes only one reload.
		if (Constans.isSubmitSuccess || Constans.isPaySuccess || Constans.isCancleSuccess) {
			Constans.isSubmitSuccess = false;
			Constans.isPaySuccess = false;
			Constans.isCancleSuccess = false;
			page = 1;
			isLastPage = false;
			getSendsInfo();
		}  
		// AddressActivity is opened with this flag true; it is cleared once control returns here.
		Constans.isFromMain = false;
	}
	 
	/**
	 * Pull-down refresh does nothing; only the pull-up load-more is handled.
	 */
	class refreshListener implements PullToRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// On the last page, waits 2 s, then shows a toast and closes the footer itself.
			// Otherwise it waits 1 s, then fetches the next page, and httpListener closes the
			// footer because page is now above 1.
			if (isLastPage) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						BasicTools.showToast(SendsMainActivity.this, "没有更多数据");
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}, 2000);
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						page ++;
						getSendsInfo();
					}
				}, 1000);
			}
			
			isSuccess = false;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key cancels pending Volley requests before the normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			VolleyHttp.cancle();
		}
		return super.onKeyDown(keyCode, event);
	}
}
