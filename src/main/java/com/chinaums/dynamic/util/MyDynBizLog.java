/*
 * Writes to the Android log under one tag at debug, info and error level, building the text from a
 * template whose "{}" holes take the arguments in order. The first Throwable among the arguments
 * goes to Log so its stack trace is printed; every Throwable is kept out of the text.
 */
package com.chinaums.dynamic.util;

import android.util.Log;

/**
 * 动态化模块日志. 消息中的 "{}" 依次由参数替换; 多出的参数接在消息后; Throwable 参数打印堆栈.
 */
public class MyDynBizLog {

    private static final String TAG = "DynBiz";

    public static void d(String msg, Object... args) {
        Log.d(TAG, format(msg, args), throwable(args));
    }

    public static void i(String msg, Object... args) {
        Log.i(TAG, format(msg, args), throwable(args));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args), throwable(args));
    }

    private static Throwable throwable(Object[] args) {
        // Only the first Throwable is used; later ones are dropped from both text and trace.
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                return (Throwable) arg;
            }
        }
        return null;
    }

    private static String format(String msg, Object[] args) {
        // String.valueOf turns a null template into "null".
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                continue;
            }
            // Each argument fills the first hole still open and extra ones are appended after a
            // space, e.g. ("a {} b", 1, 2) gives "a 1 b 2"; a value that itself contains "{}"
            // opens a hole the next argument fills.
            int index = sb.indexOf("{}");
            if (index >= 0) {
                sb.replace(index, index + 2, String.valueOf(arg));
            } else {
                sb.append(' ').append(arg);
            }
        }
        return sb.toString();
    }
}
