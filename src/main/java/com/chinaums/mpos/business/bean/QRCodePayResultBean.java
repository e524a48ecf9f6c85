/*
 * Holds a QR payment result: a result type code, an error text and the raw JSON reply, which is
 * read one field at a time.
 */
package com.chinaums.mpos.business.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodePayResultBean extends AbMposBaseBean {

	private int resultType; // 返回时候成功的类型
	private JSONObject mJsonObject;
	private String errInfo;

	/**
	 * Returns the field as a string, or "" when no JSON is set, the key is absent, or getString
	 * throws.
	 */
	public String getItem(String item) {
		if (mJsonObject == null)
			return "";

		if (!mJsonObject.has(item))
			return "";

		try {
			return mJsonObject.getString(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return "";
	}

	public void setJsonObject(JSONObject jsonData) {
		mJsonObject = jsonData;
	}

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public String getErrInfo() {
		return errInfo;
	}

	public void setErrInfo(String errInfo) {
		this.errInfo = errInfo;
	}
}
