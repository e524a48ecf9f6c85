/*
 * Stores per-page history strings by key in a private SharedPreferences file through a lazily
 * created singleton. init must run before the static getter and setter, because both read prefs,
 * which init alone sets.
 */
package com.chinaums.dynamic.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 页面的本地历史数据, 以 key 保存一个 JSON 字符串.
 */
public class HistoryDataManager implements IDynamicManager {

    private static final String PREFS_NAME = "dynamic_history_data";

    private static HistoryDataManager instance;

    private SharedPreferences prefs;

    private HistoryDataManager() {
    }

    public synchronized static HistoryDataManager getInstance() {
        if (instance == null) {
            instance = new HistoryDataManager();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void destroy() {
    }

    /**
     * 没有记录时返回 null.
     */
    public static String getHistoryStringData(String key) {
        // A key never written, or one that was removed, gives null.
        return getInstance().prefs.getString(key, null);
    }

    public static void setHistoryData(String key, String value) {
        // commit writes synchronously and its boolean result is ignored; passing a null value
        // removes the key.
        getInstance().prefs.edit().putString(key, value).commit();
    }
}
