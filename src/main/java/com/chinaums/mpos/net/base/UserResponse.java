/*
 * Response base for user interfaces judged by resultCode: an empty code throws, 0000 is success
 * and any other value is an error, reported as the err_message text followed by the code in
 * parentheses.
 */
package com.chinaums.mpos.net.base;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户接口响应基类，判断码为resultCode
 * 
 *
 */
public abstract class UserResponse extends BaseResponse {

	@SerializedName("err_message")
	public String errMessage;

	/**
	 * 0000表示成功
	 */
	public String resultCode;

	@Override
	public boolean hasError() {
		if (StringUtils.isEmpty(this.resultCode))
				{
			throw new RuntimeException("没有响应码");
		}
		return !"0000".equals(this.resultCode);
	}

	@Override
	public String getErrorCode() {
		return this.resultCode;
	}

	@Override
	public String getErrorMsg() {
		return this.errMessage + "(" + this.resultCode + ")";
	}
}
