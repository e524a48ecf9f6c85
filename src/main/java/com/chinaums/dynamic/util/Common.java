/*
 * Blank checks on strings, where null, empty and whitespace-only all count as blank.
 */
package com.chinaums.dynamic.util;

/**
 * 动态化模块通用方法
 */
public class Common {

    /**
     * null、空串或只含空白时为 true.
     */
    public static boolean isBlank(String str) {
        // trim removes every char up to the space character, so " \t\n" is blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean hasValue(String str) {
        return !isBlank(str);
    }
}
