/*
 * Encodes text as UTF-8 Base64 on a single line and decodes it back.
 */
package com.chinaums.dynamic.util;

import android.util.Base64;

/**
 * 页面参数编码: UTF-8 文本与不换行的 Base64 互转.
 */
public class DataUtil {

    public static String encryptBase64(String str) {
        try {
            return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            // An encoding failure is logged and turned into an empty string instead of an
            // exception.
            MyDynBizLog.e("", e);
            return "";
        }
    }

    public static String decryptBase64(String str) throws Exception {
        // DEFAULT decoding also accepts wrapped input; malformed Base64 throws
        // IllegalArgumentException.
        return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
    }
}
