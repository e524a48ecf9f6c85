/*
 * Holds app-wide mutable static state that screens and the network code read and write directly.
 * isDebug picks the default endpoint in url() and the shop name in VolleyHttp. messageId is
 * written by Monitor.createMonitorId and reused by useMonitorId, and the boolean flags pass order
 * results between pages.
 */
package com.unionpay.mysends.application;

import android.content.Context;

/**
 * 常量
 */
public class Constans {

	/**
	 * true 代表测试
	 * false 代表正式
	 */
	public static boolean isDebug = true;

	public static String device_type = "android"; // 终端标识
	public static String senderAccount = ""; // 会话商手机号

	public static long currentThreadId; // 当前的threadid

	public static String url(){
		// A configured "mysends.front.url" property wins; only when it is absent does isDebug
		// choose between the two built-in endpoints.
		return com.chinaums.mpos.app.ConfigManager.getProperty("mysends.front.url", isDebug ? "http://203.0.113.1:24511/front_xgb/FrontService" : "http://203.0.113.2:4111/front_xgb/FrontService");
	}

	public static String customerSource = "01"; // 会话商宿主标识

	public static boolean isCancleSuccess = false; // 订单取消成功（用于调用取消订单返回时的订单状态刷新）
	public static boolean isSubmitSuccess = false; // 订单提交成功（用于提交订单返回时的订单状态刷新）
	public static boolean isFromMain = false; // 是否是从首页下单（用于取消订单进入物流详情后返回首页，首页刷新订单列表）
	public static boolean isPaySuccess = false; // 订单支付成功（用于详情页支付成功后page直接跳订单列表）

	public static String messageId; // 每次点击下单生成的

	public static String prompt2 = "";// 改价后，传递给下单文件的全局变量

	public static void umOnResume(Context context){
		if(isDebug){
		}
	}
	public static void umOnPause(Context context){
		if(isDebug){
		}
	}
}
