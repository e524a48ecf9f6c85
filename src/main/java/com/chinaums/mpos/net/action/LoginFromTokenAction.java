/*
 * Logs in with a token passed in from the phone side. The request sends only the token and the
 * shared login function code. The response parses respCode and respMsg itself and overrides the
 * error checks to use them.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.model.UserInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 通过手机端传来的token 登陆Mpos
 * 
 */
public class LoginFromTokenAction {

	public static class Request extends BaseRequest {
		public String token;// 令牌

		@Override
		public String getFunctionCode() {
			return "40010011";
		}
	}

	public static class Response extends BaseResponse {

		@SerializedName("usrInfo")
		public UserInfo userInfo;// 客户信息
		@SerializedName("respCode")
		public String resultCode;// 响应码
		@SerializedName("respMsg")
		public String err_message;// 响应信息
		
		/**
		 * An empty or null respCode throws a RuntimeException instead of returning. Any code other
		 * than 0000 counts as an error; for example, 1001 returns true.
		 */
		@Override
		public boolean hasError() {
			boolean hasError = false;
			if (StringUtils.isEmpty(resultCode)) {
				throw new RuntimeException("没有响应码");
			} else {
				hasError = !"0000".equals(resultCode);
			}
			return hasError;
		}
		
		@Override
		public String getErrorCode() {
			return resultCode;
		}
		
		/**
		 * Appends the code in parentheses; respMsg x with code 1001 gives x(1001).
		 */
		@Override
		public String getErrorMsg() {
			return err_message + "(" + resultCode + ")";
		}
	}

}
