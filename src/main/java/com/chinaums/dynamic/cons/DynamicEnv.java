/*
 * Holds the process-wide current environment name in a static field that starts as TEST and is
 * changed only through the setter.
 */
package com.chinaums.dynamic.cons;

import com.chinaums.dynamic.cons.DynamicConst.Environment;

/**
 * 环境配置类
 * 
 */
public class DynamicEnv {

    private static String currentEnvironment = Environment.TEST;

    /**
     * 获取当前环境
     */
    public static String getCurrentEnvironment() {
        return currentEnvironment;
    }

    /**
     * 设置当前环境
     */
    public static void setCurrentEnvironment(String currentEnvironment) {
        // Unrecognised values fall back to TEST: "UAT" gives UAT, but "prod", "" or null give
        // TEST, since equals is called on the constant.
        if (Environment.PROD.equals(currentEnvironment)) {
            DynamicEnv.currentEnvironment = Environment.PROD;
        } else if (Environment.UAT.equals(currentEnvironment)) {
            DynamicEnv.currentEnvironment = Environment.UAT;
        } else {
            DynamicEnv.currentEnvironment = Environment.TEST;
        }
    }
}
