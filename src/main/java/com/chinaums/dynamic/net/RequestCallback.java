package com.chinaums.dynamic.net;

import android.content.Context;

import com.chinaums.dynamic.net.base.IHttpResponse;

/**
 * Each method receives the caller's Context. DefaultRequestCallback uses it to show hints for
 * errors and timeouts.
 */
public interface RequestCallback {

	/**
	 * 处理返回结果，网络成功
	 * 
	 * @param context
	 * @param httpResponse
	 */
	public void onSuccess(Context context, IHttpResponse httpResponse);

	/**
	 * 
	 * 对错误码的处理
	 * 
	 * @param errorCode 错误码
	 * @param resp http响应 
	 */
	public void onError(Context context, String errorCode, String errorMessage, IHttpResponse resp);

	/**
	 * 超时错误
	 * 
	 * @param context
	 */
	public void onTimeout(Context context);

}
