/*
 * Wraps android.util.Log: info, error and debug calls write only while Constans.isDebug is true
 * and otherwise do nothing.
 */
package com.unionpay.mysends.utils;

import android.util.Log;

import com.unionpay.mysends.application.Constans;

public class L {

    public static void i(String Tag, String msg) {
        if (Constans.isDebug) {
            Log.i(Tag, msg);
        }
    }
    public static void e(String Tag, String msg) {
        if (Constans.isDebug) {
            Log.e(Tag, msg);
        }
    }

    public static void d(String Tag, String msg) {
        if (Constans.isDebug) {
            Log.d(Tag, msg);
        }
    }
}
