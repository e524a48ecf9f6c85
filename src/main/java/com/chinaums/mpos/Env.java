package com.chinaums.mpos;

/**
 * 运行时环境，MyApplication 启动时按 manifest 的 meta-data 设置
 */
public class Env {
	/** 当前环境：Const.Environment.TEST / UAT / PROD */
	public static String currentEnvironment = Const.Environment.PROD;
	/** 平板版本 */
	public static boolean isPadVersion = false;
	/** 生产包使用测试资源包 */
	public static boolean isDynBizTest = false;
}
