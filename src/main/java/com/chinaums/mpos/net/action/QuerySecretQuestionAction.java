/*
 * Forgot-password lookup. The request sends a mobile number, and the response, a UserResponse,
 * returns the user system ID and three security questions.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.UserResponse;
import com.google.gson.annotations.SerializedName;

public class QuerySecretQuestionAction {
	
	public static class ForgotPwdRequest extends BaseRequest{
		@SerializedName("mobile")
		public String mobile;
		@Override
		public String getFunctionCode() {
			return "40010301";
		}
	}
	/**
	 * The questions come back as three separate fields, question1 to question3, matching the
	 * fields in RegisterRequest.
	 */
	public static class ForgotPwdResponse extends UserResponse{
		@SerializedName("usrsysid")
		public String usrsysid;
		@SerializedName("question3")
		public String question3;
		@SerializedName("question2")
		public String question2;
		@SerializedName("question1")
		public String question1;
	}
}
