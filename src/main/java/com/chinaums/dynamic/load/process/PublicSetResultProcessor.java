/*
 * Handles a page request whose "data" object is handed to the web view as its result.
 * makeNewWebRequestModel wraps the request JSON in a model that reads "data". execute posts work
 * to the model's Handler, which reads that value back, passes it to AbsBizWebView.setResult and
 * records a response of "0000", or "0001" with the exception message, before calling callWeb. The
 * response reaches the page as errCode and errInfo.
 */
package com.chinaums.dynamic.load.process;

import android.content.Intent;
import android.os.Handler;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.view.AbsBizWebView;
import com.chinaums.dynamic.util.MyDynBizLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置web页面结果
 */
public class PublicSetResultProcessor extends AbsStdDynamicProcessor {

	/**
	 * No activity result is expected for this request, so the callback leaves the model untouched.
	 */
	public void onCallback(final DynamicWebModel model, final int resultCode,
			final Intent data) throws Exception {
		// 无动作
	}

	@Override
	protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel model) {
		return new PublicSetResultWebRequestModel(model.getRequestObj());
	}

	public int getType() {
		return 6011;
	}

	@Override
	protected void execute(final DynamicWebModel model) throws Exception {
		Handler handler = model.getHandler();
		// Runs on the thread behind the model's Handler, so execute returns before the result is
		// set or any response exists.
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					PublicSetResultWebRequestModel requestModel = (PublicSetResultWebRequestModel) model
							.getRequestModel();
					// A web view that is not an AbsBizWebView throws ClassCastException here,
					// which the catch turns into an "0001" response.
					AbsBizWebView webview = (AbsBizWebView) model.getWebView();
					webview.setResult(requestModel.getResult());
					model.setResponseModel(new PublicSetResultWebResponseModel(
							"0000", "成功"));
				} catch (Exception e) {
					MyDynBizLog.e("", e);
					model.setResponseModel(new PublicSetResultWebResponseModel(
							"0001", e.getMessage()));
				}
				// Placed after the try/catch so the page is answered on success and on failure
				// alike.
				callWeb(model);
			}
		};
		handler.post(runnable);
	}

	/**
	 * web前端反应对象
	 */
	private class PublicSetResultWebResponseModel extends AbsWebResponseModel {

		private String errorCode;

		private String errorInfo;

		public PublicSetResultWebResponseModel(String errorCode,
				String errorInfo) {
			this.errorCode = errorCode;
			this.errorInfo = errorInfo;
		}

		@Override
		public JSONObject getResponseData() {
			JSONObject jsonObject = new JSONObject();
			// org.json drops a key whose value is null, so an exception without a message yields
			// no errInfo key at all.
			try {
				jsonObject.put("errCode", errorCode);
				jsonObject.put("errInfo", errorInfo);
			} catch (JSONException e) {
				MyDynBizLog.e("", e);
			}

			return jsonObject;
		}
	}

	/**
	 * web请求处理
	 * 
	 * 
	 */
	private class PublicSetResultWebRequestModel extends AbsWebRequestModel {

		private JSONObject result;

		/**
		 * 设置运行参数
		 * 
		 * @param request
		 */
		public PublicSetResultWebRequestModel(JSONObject request) {
			super(request);
		}

		@Override
		protected void initByRequest() {

			try {
				// optJSONObject returns null when "data" is absent or not an object, so getResult
				// can be null and setResult receives that null.
				result = this.getRequest().optJSONObject("data");
			} catch (Exception e) {
				MyDynBizLog.e("", e);
			}
		}

		/**
		 * @return the result
		 */
		public final JSONObject getResult() {
			return result;
		}
	}
}
