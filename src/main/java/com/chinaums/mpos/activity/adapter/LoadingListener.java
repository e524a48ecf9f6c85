/*
 * Callback with a single method, onRetryClick, to react when the user asks to retry a failed load.
 */
package com.chinaums.mpos.activity.adapter;

public interface LoadingListener {
	/**
	 * 加载失败重试
	 */
	void onRetryClick();
}
