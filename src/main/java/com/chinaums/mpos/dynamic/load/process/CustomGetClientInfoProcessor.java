/*
 * Returns client details to a web page: OS type, app version, release type, IMEI, IMSI and app
 * name, read from ConfigManager and DataManager. execute posts the work to the model's handler,
 * and getClientInfo gathers the values. setAndCallWeb then sends them as a response model that
 * serializes them with errCode, errInfo and callResultStatus. Any failure is turned into an
 * "0001"/error reply by the string overload of setAndCallWeb.
 */
package com.chinaums.mpos.dynamic.load.process;

import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomGetClientInfoProcessor extends AbsStdDynamicProcessor {
	
	@Override
	public int getType() {
		return 4211;
	}

	@Override
	public void onCallback(DynamicWebModel model, int resultCode, Intent data) throws Exception {
		
	}

	@Override
	protected void execute(final DynamicWebModel model) throws Exception {
		model.getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					getClientInfo(model);
				} catch (Exception e) {
					MyLog.e("", e);
					CustomGetClientInfoProcessor.this.setAndCallWeb(model, e.getMessage());
				}
			}
		});
	}
	
	private void setAndCallWeb(DynamicWebModel model, CustomGetClientInfoWebResponseModel responseModel) {
		try {
			model.setResponseModel(responseModel);
			callWeb(model);
		} catch (Exception e) {
			// If delivery fails, it falls back to one error reply. That error path only logs its
			// own failure.
			setAndCallWeb(model, e.getMessage());
		}
	}
	
	private void setAndCallWeb(DynamicWebModel model, String errorInfo) {
		try {
			model.setResponseModel(new CustomGetClientInfoWebResponseModel("0001", errorInfo, "error"));
			callWeb(model);
		} catch (Exception e) {
			MyLog.e("", e);
		}
	}
	
	private void getClientInfo(DynamicWebModel model) throws Exception{
		
		String type = ConfigManager.getOSType();
		String version = ConfigManager.getAppVersion();
		String releaseState = ConfigManager.getReleaseType();
		// cusCode is not looked up anywhere; it is sent as an empty string.
		String cusCode = "";
		String imei = DataManager.getDeviceIMEI();
		String imsi = DataManager.getDeviceIMSI();
		String appName = ConfigManager.getAppName();
		// A null errorInfo makes the success constructor use its default success text.
		setAndCallWeb(model, new CustomGetClientInfoWebResponseModel(null, "success", type, version, releaseState, cusCode, imei, imsi, appName));
	}
	


	private class CustomGetClientInfoWebResponseModel extends
			AbsWebResponseModel {

		private String errorCode;
		private String errorInfo;
		private String callResultStatus;
		
		private String type;
		private String version;
		private String releaseState;
		private String cusCode;
		private String imei;
		private String imsi;
		private String appName;

		
		public CustomGetClientInfoWebResponseModel(String errorCode,
				String errorInfo, String callResultStatus) {
			super();
			this.errorCode = errorCode;
			this.errorInfo = errorInfo;
			this.callResultStatus = callResultStatus;
		}

	
		/**
		 * The success form: errCode becomes "0000", and the client fields are set after the three
		 * status fields.
		 */
		public CustomGetClientInfoWebResponseModel(String errorInfo, 
				String callResultStatus, String type, String version, String releaseState,
				String cusCode, String imei, String imsi, String appName) {
			this("0000", Common.hasValue(errorInfo) ? errorInfo : "成功",
					callResultStatus);
			this.type = type;
			this.version = version;
			this.releaseState = releaseState;
			this.cusCode = cusCode;
			this.imei = imei;
			this.imsi = imsi;
			this.appName = appName;
		}

		@Override
		public JSONObject getResponseData() {

			// 组装返回的json格式字符串
			JSONObject json = new JSONObject();

			try {
				json.put("errCode", this.errorCode);
				json.put("errInfo", this.errorInfo);
				json.put("callResultStatus",
						this.callResultStatus);

				// In error replies these fields are null. JSONObject.put with a null value removes
				// the key, so those replies carry only the three status keys.
				json.put("type", this.type);
				json.put("version", this.version);
				json.put("releaseState", this.releaseState);
				json.put("cusCode", this.cusCode);
				json.put("imei", this.imei);
				json.put("imsi", this.imsi);
				json.put("appName", this.appName);
			} catch (JSONException e) {
				MyLog.e("", e);
			}

			return json;

		}
	}
}
