/*
 * Parses JSON into an instance of the given class, using a new Gson on each call.
 */
package com.unionpay.mysends.utils.analysis;

import com.google.gson.Gson;

/**
 * gson解析
 */
public class GsonAnalysis {

    /**
     * 把json对象字符串解析成指定类的实例
     */
    public static <T> T getObject(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
