/*
 * Shows a list of logistics companies parsed from a JSON string in the launching intent, and
 * passes the chosen entry to SubmitOrder along with the order parameter. onCreate sets up the
 * action bar, then initView parses the list, binds the adapter and starts the scrolling prompt.
 * onResume closes this screen whenever the shared submit-success flag is set. A prompt helper
 * posts a request whose listener swaps in new prompt text on success, or shows the server message
 * as a toast otherwise.
 */
package com.unionpay.mysends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unionpay.mysends.R;
import com.unionpay.mysends.adapter.LogisticsAdapter;
import com.unionpay.mysends.application.Constans;
import com.unionpay.mysends.http.HttpListener;
import com.unionpay.mysends.http.VolleyHttp;
import com.unionpay.mysends.model.LogisticsInfo;
import com.unionpay.mysends.model.OrderParameter;
import com.unionpay.mysends.utils.BasicTools;
import com.unionpay.mysends.utils.L;
import com.unionpay.mysends.view.AutoScrollTextView;
import com.unionpay.mysends.view.actionbar.ActionBarViewModel;
import com.unionpay.mysends.view.actionbar.InitializeActionBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsCompanyActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private final String Tag = "LogisticsCompanyActivity";
	private ListView listView;
	private LogisticsAdapter adapter;
	/**
	 * Stays null when the jsonStr extra is missing, because Gson returns null for null input.
	 */
	private List<LogisticsInfo> list = null;
	private OrderParameter data;
	private AutoScrollTextView tv_prompt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_logistics_company);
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
		centreView.setText("选择物流公司");
	}

	private void initView() {
		String jsonStr = getIntent().getStringExtra("jsonStr");
		// Not read here, only forwarded unchanged to SubmitOrder.
		data = (OrderParameter) getIntent().getSerializableExtra("data");
		Gson gson = new Gson();
		list = gson.fromJson(jsonStr, new TypeToken<List<LogisticsInfo>>() {
		}.getType());
		// The alternate background applies only when customerSource equals "02".
		if(Constans.customerSource.equals("02")) {
			findViewById(R.id.ll_mainLayout_logistics_company).setBackgroundResource(R.color.ms_syt_background);
		}
		tv_prompt = (AutoScrollTextView) findViewById(R.id.tv_prompt_logistics);
		listView = (ListView) findViewById(R.id.listView_ogistics_company);
		listView.setOnItemClickListener(this);
		// On an empty or null list only a toast is shown and no adapter is set, so there are no
		// rows and onItemClick cannot fire with a null list.
		if (list == null || list.size() == 0) {
			BasicTools.showToast(this, "没有相关的物流信息");
		} else {
			adapter = new LogisticsAdapter(this, list);
			listView.setAdapter(adapter);
		}
		// The same text, init, colour and scroll sequence is repeated when the response listener
		// replaces the prompt.
		tv_prompt.setText(Constans.prompt2);
		tv_prompt.init(getWindowManager());
		tv_prompt.setClickable(false);
		tv_prompt.setTextColor(BasicTools.ORANGE);
		tv_prompt.startScroll();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SubmitOrder.class);
		// The row position indexes list directly, since the adapter was built from this same list.
		intent.putExtra("LogisticsInfo", list.get(position));
		intent.putExtra("data", data);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Constans.isSubmitSuccess is static state, so when this screen comes back into view after
		// a completed submission it closes too.
		if(Constans.isSubmitSuccess) {
			finish();
		}
	}
	//获取提示语
		private void getPromptContent() {
			String data = null;
			try {
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("msgtype", "0002");// 0002 提示信息
				jsonArray.put(jsonObject);
				String jsonstr = jsonArray.toString();
				// Strips the outer brackets of the one-element array, so [{"msgtype":"0002"}]
				// becomes {"msgtype":"0002"}. If an exception is thrown, data stays null and is
				// still posted.
				data = jsonstr.substring(1, jsonstr.length() - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			VolleyHttp volleyHttp = new VolleyHttp();
			volleyHttp.volleyPOST(getApplicationContext(), data, "PTX6",
					promptMsg);
		}
		
	/**
	 * On response_code "00", the data field is itself a JSON string and is parsed again to read
	 * message. JSON errors are only printed, leaving the current prompt.
	 */
	HttpListener promptMsg = new HttpListener() {
		@Override
		public void onResponse(String result) {
			L.i(Tag, "提示语===" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("response_code").equals("00")) {
					String data = jsonObject.getString("data");
					JSONObject jsonObject2 = new JSONObject(data);
					String	msg = jsonObject2.getString("message");
					tv_prompt.setText(msg);
					tv_prompt.init(getWindowManager());
					tv_prompt.setClickable(false);
					tv_prompt.setTextColor(BasicTools.ORANGE);
					tv_prompt.startScroll();
				} else {
					// The pattern \s* removes every whitespace character from the message before
					// the toast.
					String msg = jsonObject.getString("response_msg").replaceAll("\\s*", "");
					BasicTools.showToast(LogisticsCompanyActivity.this,msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Errors are ignored, so the prompt set in initView stays on screen.
		@Override
		public void onError(String result) {
		}
	};
	
}
