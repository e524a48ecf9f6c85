/*
 * Holds the forgot-password request and its response. The request sends user name, mobile,
 * verification code, new password and three answers, and states its own function code. The
 * response adds nothing to UserResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.UserResponse;
import com.google.gson.annotations.SerializedName;

public class ForgotPasswordAction {
	public static class ForgotPwdRequest extends BaseRequest {
		/**
		 * Each JSON key is pinned with SerializedName, so renaming a Java field leaves the wire
		 * name unchanged.
		 */
		@SerializedName("unipayId") public String unipayId; //用户名	
		@SerializedName("mobile") public String mobile; 		// 手机号	
		@SerializedName("vCode") public String vCode; 	// 验证码	
		@SerializedName("newPass") public String newPass; // 新密码	
		@SerializedName("answer1") public String answer1; 	  // 答案1
		@SerializedName("answer2") public String answer2; 	  // 答案2
		@SerializedName("answer3") public String answer3; 	  // 答案3
		@Override
		public String getFunctionCode() {
			return "40010211";
		}
	}
	public static class ForgotPwdResponse extends UserResponse {

	}
}
