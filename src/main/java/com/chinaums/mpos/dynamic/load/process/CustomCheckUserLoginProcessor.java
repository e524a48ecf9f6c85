/*
 * Tells a web page whether a user is logged in, reporting "logon" as 1 when DataManager holds
 * non-blank login info and 0 otherwise. execute posts the check to the model's handler. Its result
 * goes back through setAndCallWeb as a response model that serializes errCode, errInfo,
 * callResultStatus and logon. Any failure becomes an "0001" reply through the string overload of
 * setAndCallWeb.
 */
package com.chinaums.mpos.dynamic.load.process;

import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomCheckUserLoginProcessor extends AbsStdDynamicProcessor {
	
	@Override
	public int getType() {
		return 4222;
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
					checkUserLogon(model);
				} catch (Exception e) {
					MyLog.e("", e);
					CustomCheckUserLoginProcessor.this.setAndCallWeb(model, e.getMessage(), "error");
				}
			}
		});
	}
	
	/**
	 * If delivering the response fails, it falls back to an error reply once. The error overload
	 * only logs its own failure, so the fallback does not repeat.
	 */
	private void setAndCallWeb(DynamicWebModel model, CustomCheckUserLogonWebResponseModel responseModel) {
		try {
			model.setResponseModel(responseModel);
			callWeb(model);
		} catch (Exception e) {
			setAndCallWeb(model, e.getMessage(), "error");
		}
	}
	
	private void setAndCallWeb(DynamicWebModel model, String errorInfo, String callResultStatus) {
		try {
			model.setResponseModel(new CustomCheckUserLogonWebResponseModel("0001", errorInfo, callResultStatus));
			callWeb(model);
		} catch (Exception e) {
			MyLog.e("", e);
		}
	}
	
	private void checkUserLogon(DynamicWebModel model) throws Exception{
		// logon stays 0 for blank login info and becomes 1 otherwise.
		int logon = 0;
		String userLoginInfo = DataManager.getUserLoginInfo();
		if(Common.isBlank(userLoginInfo)){
		}else{
			logon = 1;
		}
		setAndCallWeb(model, new CustomCheckUserLogonWebResponseModel(null, logon, "success"));
	}
	


	private class CustomCheckUserLogonWebResponseModel extends
			AbsWebResponseModel {

		private String errorCode;
		private String errorInfo;
		private String callResultStatus;

		private int logon;
		
		public CustomCheckUserLogonWebResponseModel(String errorCode,
				String errorInfo, String callResultStatus) {
			super();
			this.errorCode = errorCode;
			this.errorInfo = errorInfo;
			this.callResultStatus = callResultStatus;
		}

	
		/**
		 * The success form: errCode is "0000", and errInfo falls back to the default success text
		 * when none is given. checkUserLogon passes null here.
		 */
		public CustomCheckUserLogonWebResponseModel(String errorInfo, int logon, 
				String callResultStatus) {
			this("0000", Common.hasValue(errorInfo) ? errorInfo : "成功",
					callResultStatus);
			
			this.logon = logon;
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

				// Replies built by the three-argument constructor leave logon at 0, so error
				// replies report it as not logged in.
				json.put("logon", this.logon);
			} catch (JSONException e) {
				MyLog.e("", e);
			}

			return json;

		}
	}
}
