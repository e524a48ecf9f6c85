/*
 * Fills a JSON template of resource-package jump parameters with values from the current session,
 * through one shared, eagerly created instance. getDynamicExtraParam parses the template,
 * overwrites each of four known keys with session data, and returns the rewritten JSON text.
 */
package com.chinaums.mpos.model;

import android.text.TextUtils;

import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.common.util.StringUtil;
import com.chinaums.mpos.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicExtraParam {

    public static final String MOBILE_KEY = "mobile";
    public static final String NAME_KEY = "name";
    public static final String TOKEN_KEY = "token";
    public static final String USERID_KEY = "userID";
    private static DynamicExtraParam instance = new DynamicExtraParam();

    public static DynamicExtraParam getInstance(){
        return instance;
    }

    /**
     * 获取动态设置的资源包跳转附加信息
     *
     * @param extraParam 格式{"mobile":"mobile", "name":"realName", "token":"sennId", "userID":"name"}
     */
    public String getDynamicExtraParam(String extraParam) throws JSONException {

        // Empty input is logged and yields null, not an empty object.
        if(StringUtil.isEmpty(extraParam)) {
            extraParam = null;
            MyLog.e("资源包跳转附加信息为空");
        } else {

            // Text that is not a JSON object throws JSONException to the caller.
            JSONObject jsonObject = new JSONObject(extraParam);
            UserInfo userInfo = SessionManager.getUserInfo();
            // A key is overwritten only if the template gives it a non-empty value. For example,
            // {"mobile":"m","token":""} gets the user's mobile while token stays empty. The name
            // key takes realName, and userID takes UserInfo.name.
            if(!TextUtils.isEmpty(jsonObject.optString("mobile")))
                jsonObject.put(MOBILE_KEY, userInfo.mobile);
            if(!TextUtils.isEmpty(jsonObject.optString("name")))
                jsonObject.put(NAME_KEY, userInfo.realName);
            if(!TextUtils.isEmpty(jsonObject.optString("token")))
                jsonObject.put(TOKEN_KEY, SessionManager.getSessionId());
            if(!TextUtils.isEmpty(jsonObject.optString("userID")))
                jsonObject.put(USERID_KEY, userInfo.name);

            extraParam = jsonObject.toString();
        }
        return extraParam;
    }

}
