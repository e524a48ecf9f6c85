/*
 * Opens the request's URL according to its openBySelf flag: with 0, through an ACTION_VIEW intent
 * started for a result; with 1, in the model's own web view. execute posts the open to the model's
 * Handler. In the external case the page is answered later, when onCallback receives the activity
 * result for request code 4121, the same number getType returns. Only that callback and the
 * failure path in execute answer the page; loading in the own web view, or any other flag value,
 * sends no response. Both setAndCallWeb overloads build the response JSON and call callWeb.
 */
package com.chinaums.dynamic.load.process;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.util.MyDynBizLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开网页
 * 
 * 
 */
public class SystemOpenWebPageProcessor extends AbsStdDynamicProcessor {

	public int getType() {
		return 4121;
	}

	public void onCallback(final DynamicWebModel model, final int resultCode,
			final Intent data) throws Exception {
		SystemOpenWebPageWebRequestModel requestModel = (SystemOpenWebPageWebRequestModel) model
				.getRequestModel();
		// Only the external case answers here, since only it started an activity. RESULT_OK and
		// RESULT_CANCELED are both reported as "0000" success; any other code gets "0001" with
		// errInfo "unknown".
		if (requestModel.getOpenBySelf() == 0) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				setAndCallWeb(model, "0000", "成功", "success");
				break;
			case Activity.RESULT_CANCELED:
				setAndCallWeb(model, "0000", "成功", "success");
				break;
			default:
				setAndCallWeb(model, "unknown", "error");
				break;
			}
		}
	}

	@Override
	protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel model) {
		return new SystemOpenWebPageWebRequestModel(model.getRequestObj());
	}

	@Override
	protected void execute(final DynamicWebModel model) throws Exception {
		Handler handler = model.getHandler();
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					SystemOpenWebPageWebRequestModel requestModel = (SystemOpenWebPageWebRequestModel) model
							.getRequestModel();
					SystemOpenWebPageProcessor.this.openWebPage(model,
							requestModel.getUrl(), requestModel.getOpenBySelf());
				} catch (Exception e) {
					MyDynBizLog.e("", e);
					// The exception message becomes errInfo, and the error code is "0001".
					setAndCallWeb(model, e.getMessage(), "error");
				}
			}
		};
		handler.post(runnable);
	}

	/**
	 * 设置并调用web
	 * 
	 * @param errorCode
	 * @param errorInfo
	 * @param callResultStatus
	 */
	private void setAndCallWeb(final DynamicWebModel model, String errorCode,
			String errorInfo, String callResultStatus) {
		try {
			model.setResponseModel(new SystemOpenWebPageWebResponseModel(
					errorCode, errorInfo, callResultStatus));
			callWeb(model);
		} catch (Exception e) {
			MyDynBizLog.e("", e);
			// The retry goes through the two-argument overload, which only logs a second failure,
			// so the recursion stops after one level.
			setAndCallWeb(model, e.getMessage(), "error");
		}
	}

	private void setAndCallWeb(final DynamicWebModel model, String errorInfo,
			String callResultStatus) {
		try {
			model.setResponseModel(new SystemOpenWebPageWebResponseModel(
					"0001", errorInfo, callResultStatus));
			callWeb(model);
		} catch (Exception e) {
			MyDynBizLog.e("", e);
		}
	}

	/**
	 * 打开网页
	 * 
	 * @param url
	 * @throws Exception
	 */
	private void openWebPage(final DynamicWebModel model, String url,
			int openBySelf) throws Exception {
		// optInt yields 0 when openBySelf is absent or not numeric, so requests without the flag
		// open in the external viewer.
		if (openBySelf == 0) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			model.getActivity().startActivityForResult(intent, 4121);
		} else if (openBySelf == 1) {
			// Any other openBySelf value opens nothing and sends no response.
			model.getWebView().loadUrl(url);
		}
	}

	/**
	 * web前端反应对象
	 * 
	 * 
	 */
	private class SystemOpenWebPageWebResponseModel extends AbsWebResponseModel {

		private String errorCode;

		private String errorInfo;

		private String callResultStatus;

		public SystemOpenWebPageWebResponseModel(String errorCode,
				String errorInfo, String callResultStatus) {
			this.errorCode = errorCode;
			this.errorInfo = errorInfo;
			this.callResultStatus = callResultStatus;
		}

		@Override
		public JSONObject getResponseData() {
			JSONObject jsonObject = new JSONObject();
			try {
				// org.json drops a key whose value is null, so a message-less exception leaves out
				// errInfo.
				jsonObject.put("errCode", errorCode);
				jsonObject.put("errInfo", errorInfo);
				jsonObject.put("callResultStatus", callResultStatus);
			} catch (JSONException e) {
				MyDynBizLog.e("", e);
			}

			return jsonObject;
		}
	}

	private class SystemOpenWebPageWebRequestModel extends AbsWebRequestModel {

		private String url;

		// 1为打开自己的webview,0为调用手机自带的浏览器打开
		private int openBySelf;

		public SystemOpenWebPageWebRequestModel(JSONObject request) {
			super(request);
		}

		@Override
		protected void initByRequest() {
			try {
				// A missing "data" object throws NullPointerException, which is only logged,
				// leaving url null and openBySelf 0. A missing url field gives an empty string
				// instead.
				url = this.getRequest().optJSONObject("data").optString("url");
				openBySelf = this.getRequest().optJSONObject("data")
						.optInt("openBySelf");
			} catch (Exception e) {
				MyDynBizLog.e("", e);
			}
		}

		public String getUrl() {
			return url;
		}

		public int getOpenBySelf() {
			return openBySelf;
		}
	}
}
