/*
 * Reports one monitoring event as soon as it is constructed. The constructor builds a JSON object
 * from the arguments plus Constans.senderAccount and posts it with transaction type PGB7 through
 * VolleyHttp. The inner listener only logs the result.
 */
package com.unionpay.mysends.http.monitor;

import android.content.Context;

import com.unionpay.mysends.application.Constans;
import com.unionpay.mysends.http.HttpListener;
import com.unionpay.mysends.http.VolleyHttp;
import com.unionpay.mysends.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorHttp {
	private String trans_type = "PGB7";
	private String data;
	private String Tag = "MonitorThread";
	
	public MonitorHttp(Context context, String modelId, String messageId, String reportTime, String orderNo){
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("modelID", modelId);
			jsonObject.put("messageID", messageId);
			jsonObject.put("reportTime", reportTime);
			jsonObject.put("orderNo", orderNo);
			jsonObject.put("customerID", Constans.senderAccount);
			jsonArray.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String jsonstr = jsonArray.toString();
		// Cutting the first and last characters turns "[{...}]" into the bare "{...}" object text.
		// If a put fails, the partly filled object is still sent.
		data = jsonstr.substring(1, jsonstr.length()-1);
		
		new VolleyHttp().volleyPOST(context, data, trans_type, new httpListener());
	}
	
	
	class httpListener implements HttpListener{

		@Override
		public void onResponse(String result) {
			L.i(Tag, "result === " + result);
		}

		@Override
		public void onError(String error) {
			L.i(Tag, "error === " + error);
		}
	}
	
	
}
