package com.chinaums.dynamic.util;

/**
 * 动态化地址的识别. 地址形式:
 * <pre>
 * ums://biz/{bizCode}/{page}?param={base64}       本地资源包页面
 * ums://remote/{http地址}                         远程业务页面
 * http(s)://...                                   远程web页面
 * ums://page/dynamicApp?param={base64}           其他应用(或本应用)的Activity
 * ums://page/{pageName}?param={base64}           本应用注册的native页面
 * {page}?param={base64}                           相对于当前业务的页面
 * </pre>
 */
public class UmsUrlUtil {

    private static final String LOCAL_BIZ_START_FLAG = "ums://biz/";
    private static final String REMOTE_BIZ_START_FLAG = "ums://remote/";
    private static final String THIRD_APP_START_FLAG = "ums://page/dynamicApp";
    private static final String NATIVE_BIZ_START_FLAG = "ums://page/";

    public static String getLocalBizStartFlag() {
        return LOCAL_BIZ_START_FLAG;
    }

    public static String getRemoteBizStartFlag() {
        return REMOTE_BIZ_START_FLAG;
    }

    public static String getNativeBizStartFlag() {
        return NATIVE_BIZ_START_FLAG;
    }

    public static boolean isAbsolutelyLocalBiz(String url) {
        return url.startsWith(LOCAL_BIZ_START_FLAG);
    }

    public static boolean isLocalBiz(String url) {
        // Same result as isAbsolutelyLocalBiz; relative page addresses do not count as local here.
        return isAbsolutelyLocalBiz(url);
    }

    public static boolean isRemoteBiz(String url) {
        return url.startsWith(REMOTE_BIZ_START_FLAG);
    }

    public static boolean isRemoteWeb(String url) {
        return url.startsWith("http:") || url.startsWith("https:");
    }

    public static boolean isThirdAppBiz(String url) {
        return url.startsWith(THIRD_APP_START_FLAG);
    }

    public static boolean isNativeBiz(String url) {
        return url.startsWith(NATIVE_BIZ_START_FLAG);
    }

    /**
     * 没有协议头的地址, 如 "list.op?param=".
     */
    public static boolean isRelativeBiz(String url) {
        return !url.split("[?]")[0].contains(":");
    }
}
