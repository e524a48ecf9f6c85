package com.chinaums.dynamic.download.model;

/**
 * 本地App业务(bizType 9): 打开本应用内的Activity, 无需下载.
 */
public class LocalAppPack extends DynamicLocalAppPack {
}
