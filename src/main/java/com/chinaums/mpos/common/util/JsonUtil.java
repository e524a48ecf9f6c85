package com.chinaums.mpos.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers over org.json.
 */
public class JsonUtil {

	/** Parses a JSON object text. */
	public static JSONObject getJsonObject(String json) throws JSONException {
		return new JSONObject(json);
	}
}
