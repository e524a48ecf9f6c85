/*
 * Merges one subKey/subValue pair into a JSON object stored under a key through
 * HistoryDataManager. The request model reads key, subKey and subValue from the request's "data"
 * object. execute passes them to setLocalHistoryData, which loads the stored string for the key,
 * parses it or starts an empty object, puts the pair and writes the whole object back as a string.
 * Unlike processors that post to a Handler, this work runs on the calling thread, and execute
 * answers the page in every case with errCode, errInfo and callResultStatus.
 */
package com.chinaums.dynamic.load.process;

import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.manager.HistoryDataManager;
import com.chinaums.dynamic.util.Common;
import com.chinaums.dynamic.util.JsonUtil;
import com.chinaums.dynamic.util.MyDynBizLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置历史记录
 * 
 * 
 */
public class SetHistoryDataProcessor extends AbsStdDynamicProcessor {

	public void onCallback(final DynamicWebModel model, final int resultCode,
			final Intent data) throws Exception {
		// 无动作
	}

	public int getType() {
		return 4242;
	}

	@Override
	protected void execute(final DynamicWebModel model) throws Exception {
		// Defaults describe success; the catch overwrites all three, so the finally block always
		// sends a matching code, message and status.
		String errorCode = "0000";
		String errorInfo = "成功";
		String callResultStatus = "success";
		try {
			SetHistoryDataResponseRequestModel requestModel = (SetHistoryDataResponseRequestModel) model
					.getRequestModel();
			setLocalHistoryData(requestModel);
		} catch (Exception e) {
			errorCode = "0001";
			errorInfo = e.getMessage();
			callResultStatus = "error";
			MyDynBizLog.e("", e);
		} finally {
			setWebResponseModel(model, new SetHistoryDataResponseModel(
					errorCode, errorInfo, callResultStatus));
			callWeb(model);
		}
	}

	/**
	 * 设置历史数据
	 * 
	 * @param model
	 * @throws Exception
	 */
	private void setLocalHistoryData(
			SetHistoryDataResponseRequestModel model)
			throws Exception {

		// Checked again here because initByRequest only logs its own validation failure and leaves
		// missing fields null. This check is what turns them into an "0001" error carrying the
		// same message.
		if (Common.isBlank(model.getKey()) || Common.isBlank(model.getSubKey())
				|| Common.isBlank(model.getSubValue())) {
			throw new Exception("API运行参数不全");
		}
		String historyDataStr = HistoryDataManager
				.getHistoryStringData(model.getKey());
		JSONObject jsonObject = null;
		// Example: stored {"a":"1"} with subKey "b" and subValue "2" becomes {"a":"1","b":"2"}. A
		// repeated subKey "a" replaces the old value, since put overwrites. With nothing stored,
		// the object holds only the new pair.
		if (Common.hasValue(historyDataStr)) {
			// If getJsonObject returns null, the put below throws NullPointerException, and
			// execute reports it as an "0001" error.
			jsonObject = JsonUtil.getJsonObject(historyDataStr);
			jsonObject.put(model.getSubKey(), model.getSubValue());
		} else {
			jsonObject = new JSONObject();
			jsonObject.put(model.getSubKey(), model.getSubValue());
		}
		// The whole object is stored as its string form, which the next call parses back before
		// adding to it.
		HistoryDataManager.setHistoryData(model.getKey(),
				jsonObject.toString());
	}

	@Override
	protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel model) {
		return new SetHistoryDataResponseRequestModel(model.getRequestObj());
	}

	/**
	 * web前端反应对象
	 * 
	 * 
	 */
	private class SetHistoryDataResponseModel extends AbsWebResponseModel {

		private String errorCode;

		private String errorInfo;

		private String callResultStatus;

		public SetHistoryDataResponseModel(String errorCode, String errorInfo,
				String callResultStatus) {
			this.errorCode = errorCode;
			this.errorInfo = errorInfo;
			this.callResultStatus = callResultStatus;
		}

		@Override
		public JSONObject getResponseData() {
			JSONObject jsonObject = new JSONObject();
			try {
				// A null errorInfo, as from an exception without a message, makes org.json drop
				// the errInfo key rather than write null.
				jsonObject.put("errCode", errorCode);
				jsonObject.put("errInfo", errorInfo);
				jsonObject.put("callResultStatus", callResultStatus);
			} catch (JSONException e) {
				MyDynBizLog.e("", e);
			}

			return jsonObject;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}

		public String getErrorInfo() {
			return errorInfo;
		}

		public void setErrorInfo(String errorInfo) {
			this.errorInfo = errorInfo;
		}

		public String getCallResultStatus() {
			return callResultStatus;
		}

		public void setCallResultStatus(String callResultStatus) {
			this.callResultStatus = callResultStatus;
		}

	}

	/**
	 * web请求处理
	 * 
	 * 
	 */
	private class SetHistoryDataResponseRequestModel extends AbsWebRequestModel {

		private String key;

		private String subKey;

		private String subValue;

		public SetHistoryDataResponseRequestModel(JSONObject request) {
			super(request);
		}

		@Override
		protected void initByRequest() {
			try {
				// A missing "data" gives a NullPointerException, and a missing field makes
				// getString throw JSONException. Either way the catch only logs, so fields read
				// before the failure keep their values and the rest stay null.
				key = this.getRequest().optJSONObject("data").getString("key");
				subKey = this.getRequest().optJSONObject("data")
						.getString("subKey");
				subValue = this.getRequest().optJSONObject("data")
						.getString("subValue");
				// This throw is caught just below and only logged; the request is actually
				// rejected by the repeated check in setLocalHistoryData.
				if (Common.isBlank(key) || Common.isBlank(subKey)
						|| Common.isBlank(subValue)) {
					throw new Exception("API运行参数不全");
				}
			} catch (Exception e) {
				MyDynBizLog.e("", e);
			}
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getSubKey() {
			return subKey;
		}

		public void setSubKey(String subKey) {
			this.subKey = subKey;
		}

		public String getSubValue() {
			return subValue;
		}

		public void setSubValue(String subValue) {
			this.subValue = subValue;
		}
	}
}
