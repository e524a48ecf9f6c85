/*
 * Carries the front server's result code beside its message, so callers can branch on the code.
 */
package com.chinaums.mpos.net;

/**
 * 前置返回的非成功结果码（报文头中的结果码与结果说明）
 */
public class SystemException extends Exception {
	private final String errorCode;

	public SystemException(String errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
