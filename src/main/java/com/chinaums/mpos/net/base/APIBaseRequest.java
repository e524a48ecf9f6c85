/*
 * Request whose body is a caller-supplied JSON object rather than Gson output of its own fields.
 */
package com.chinaums.mpos.net.base;

import org.json.JSONException;
import org.json.JSONObject;

public class APIBaseRequest extends BaseRequest {
	private JSONObject request;
	private String functionCode;

	@Override
	public String getFunctionCode() {
		return functionCode;
	}

	public JSONObject getRequest() {
		return request;
	}

	public void setRequest(JSONObject request) {
		this.request = request;
	}

	/**
	 * Adds the base constructor's device and location fields to the held object and returns its
	 * text; setRequest must be called first. If a put throws, the error is printed and the object
	 * is still returned with the fields added so far.
	 */
	@Override
	public String toJsonString() {
		try {
			request.put("cliVer", this.cliVer);
			request.put("dType", this.dType);
			request.put("udid", this.udid);
			request.put("locX", this.locX);
			request.put("locY", this.locY);
			request.put("appName", this.appName);
			request.put("sourceLocation", this.sourceLocation);
			request.put("riskInfo", this.riskInfo); // 加入风控信息
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request.toString();
	}

}
