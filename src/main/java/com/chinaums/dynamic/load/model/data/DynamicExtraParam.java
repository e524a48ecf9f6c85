/*
 * Singleton that fills user and session placeholders in a jump-parameter JSON string with values
 * from DynamicEnvManager's current context. It then reparses the text as a JSON object and returns
 * its serialized form. An empty input gives null. Any exception during replacement or parsing is
 * also logged and gives null.
 */
package com.chinaums.dynamic.load.model.data;

import com.chinaums.dynamic.manager.DynamicEnvManager;
import com.chinaums.dynamic.util.MyDynBizLog;
import com.chinaums.dynamic.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源包附加信息，包含资源包跳转时候的附加信息
 * 
 */
public class DynamicExtraParam {
	
	private static DynamicExtraParam instance = new DynamicExtraParam();
	
	public static final String CP_USER_MOBILE = "#cpuser.mobile#";
	public static final String CP_USER_NAME = "#cpuser.name#";
	public static final String CP_USER_ID = "#cpuser.id#";
	
	public static final String UMS_USER_MOBILE = "#umsUser.mobile#";
	public static final String UMS_USER_NAME = "#umsUser.name#";
	public static final String UMS_USER_ID = "#umsUser.id#";
	public static final String UMS_MERCHENT_NAME = "#umsUser.merchantName#";
	public static final String TOKEN = "#token#";
	
	
	public static DynamicExtraParam getInstance () {
		return instance;
	}
	
	public String getDynamicExtraParam(String jsonStr) throws JSONException{
		String param = null;

		try {
			if(StringUtil.isEmpty(jsonStr)){
				MyDynBizLog.e("资源包跳转附加信息为空");
			} else {
				// Each CP and UMS placeholder pair gets the same value. Placeholders and values
				// are replaced literally, values escaped for JSON; a missing value becomes an empty string.
				jsonStr = jsonStr.replace(CP_USER_MOBILE, jsonEscaped(DynamicEnvManager.getDynamicEnvContextProcess().getUser().getMobile()))
								 .replace(UMS_USER_MOBILE, jsonEscaped(DynamicEnvManager.getDynamicEnvContextProcess().getUser().getMobile()))
								 .replace(CP_USER_NAME, jsonEscaped(DynamicEnvManager.getDynamicEnvContextProcess().getUser().getRealName()))
								 .replace(UMS_USER_NAME, jsonEscaped(DynamicEnvManager.getDynamicEnvContextProcess().getUser().getRealName()))
								 .replace(CP_USER_ID, jsonEscaped(DynamicEnvManager.getDynamicEnvContextProcess().getUser().getCode()))
								 .replace(UMS_USER_ID, jsonEscaped(DynamicEnvManager.getDynamicEnvContextProcess().getUser().getCode()))
								 .replace(TOKEN, jsonEscaped(DynamicEnvManager.getDynamicEnvContextProcess().getSessionEnv().getToken()));
				// Parsing rejects text that is not a JSON object, and re-serializing normalizes
				// whitespace, so the result need not match the input text.
				JSONObject jsonObject = new JSONObject(jsonStr);
				param = jsonObject.toString();
			}
		} catch (Exception e) {
			MyDynBizLog.e("", e);
		}

		
		return param;
	}

	private static String jsonEscaped(String value) {
		// JSONObject.quote escapes the value and wraps it in quotes. Stripping the first and last
		// characters leaves only the escaped body, which suits a placeholder that already sits
		// inside a JSON string. For example, the name O"Neil becomes O\"Neil.
		String quoted = JSONObject.quote(value == null ? "" : value);
		return quoted.substring(1, quoted.length() - 1);
	}
}
