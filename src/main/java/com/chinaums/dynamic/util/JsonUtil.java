/*
 * Parses strings into org.json objects, in a throwing and a null-returning variant, and maps JSON
 * onto classes with Gson.
 */
package com.chinaums.dynamic.util;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Json 工具
 */
public class JsonUtil {

    /**
     * 空串返回 null, 否则按 JSONObject 解析(格式错误时抛出).
     */
    public static JSONObject getJsonObject(String str) throws Exception {
        // Blank, not only empty: whitespace-only input also gives null.
        return Common.isBlank(str) ? null : new JSONObject(str);
    }

    /**
     * 解析失败或空串时返回 null.
     */
    public static JSONObject convert2Json(String str) {
        try {
            // Both a parse error and blank input end as null, so callers cannot tell them apart.
            return getJsonObject(str);
        } catch (Exception e) {
            MyDynBizLog.e("", e);
            return null;
        }
    }

    public static <T> T fromJsonString(String str, Class<T> clazz) {
        // A new Gson per call; null input gives null and malformed JSON throws
        // JsonSyntaxException.
        return new Gson().fromJson(str, clazz);
    }
}
