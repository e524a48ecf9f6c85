/*
 * Receives the outcome of one network request through two callbacks, one for success and one for
 * error.
 */
package com.unionpay.mysends.http;

/**
 * 网络请求回调：onResponse 收到服务器返回的原文，onError 收到给用户看的错误提示
 */
public interface HttpListener {

	void onResponse(String result);

	void onError(String error);
}
