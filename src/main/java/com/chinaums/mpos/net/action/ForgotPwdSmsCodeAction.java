/*
 * Asks the server to send an SMS verification code to a mobile number for password recovery. The
 * reply is a bare NormalResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;
import com.google.gson.annotations.SerializedName;

public class ForgotPwdSmsCodeAction {

	public static class SmsRequest extends BaseRequest {
		/**
		 * Serialized as mobileNo, although the Java field is mobile.
		 */
		@SerializedName("mobileNo") public String mobile;//手机号	
		@Override
		public String getFunctionCode() {
			return "20010011";
		}
	}

	public static class SmsResponse extends NormalResponse {

	}

}
