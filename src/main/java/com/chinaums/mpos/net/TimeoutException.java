/*
 * Keeps the underlying cause so the original timeout stays in the stack trace.
 */
package com.chinaums.mpos.net;

/**
 * 已连接后等待应答超时
 */
public class TimeoutException extends Exception {
	public TimeoutException(String msg, Throwable tr) {
		super(msg, tr);
	}
}
