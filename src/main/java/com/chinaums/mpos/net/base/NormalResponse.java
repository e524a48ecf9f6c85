/*
 * Response base for interfaces that answer with errCode and errInfo and optionally respCode and
 * respInfo.
 */
package com.chinaums.mpos.net.base;

import com.chinaums.mpos.util.Common;

public abstract class NormalResponse extends BaseResponse {
	/**
	 * 错误码。两个网络层的字段名称一致
	 */
	public String errCode;
	/**
	 * 错误码信息提示。两个网络层的字段名称一致
	 */
	public String errInfo;

	/**
	 * 异常码。两个网络层的字段名称一致
	 */
	public String respCode;

	/**
	 * 异常码信息提示。两个网络层的字段名称一致
	 */
	public String respInfo;

	@Override
	public boolean hasError() {
		// A missing errCode throws instead of counting as success.
		if (Common.isBlank(this.errCode)) {
			throw new RuntimeException("没有响应码");
		}
		// For example, errCode 0000 with respCode 05 is an error.
		return (Common.hasValue(this.respCode) 
				&& !"00".equals(this.respCode))
				|| !"0000".equals(this.errCode);
	}

	@Override
	public String getErrorCode() {
		// respCode is checked first; when both codes hold their success values the result is
		// UNKNOWN.
		if (Common.hasValue(this.respCode) 
				&& !"00".equals(this.respCode)) {
			return this.respCode;
		}
		if(Common.hasValue(this.errCode) 
				&& !"0000".equals(this.errCode)){
			return this.errCode;
		}
		return "UNKNOWN";
	}

	/**
	 * 如果有错误信息，显示错误信息+错误码
	 * 
	 */
	@Override
	public String getErrorMsg() {
		// respInfo is used even when the code came from errCode; respInfo Declined with respCode
		// 05 gives Declined(05).
		if(Common.hasValue(this.respInfo)){
			return this.respInfo + "(" + getErrorCode() + ")";
		}
		if(Common.hasValue(this.errInfo)){
			return this.errInfo + "(" + getErrorCode() + ")";
		}
		return "UNKNOWN";
	}
}
