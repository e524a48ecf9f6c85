/*
 * Defines the JSON bodies of the two login paths. A merchant logs in with user name and password;
 * a cashier adds a cashier id. Both requests use the same function code and set the risk client id
 * and auto flag in their constructors. The merchant reply is a UserResponse with user info and
 * serial; the cashier reply is a NormalResponse that adds cashier info.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.UserInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;
import com.chinaums.mpos.net.base.UserResponse;
import com.google.gson.annotations.SerializedName;

/**
 * 登录
 * 
 */
public class LoginAction {
	// 商户自动登录
	public static class Request extends BaseRequest {
		/**
		 * Gson maps userName and password to the server keys loginKey and pass.
		 */
		@SerializedName("loginKey")
		public String userName;
		@SerializedName("pass")
		public String password;
		@SerializedName("riskClientId")
		public String riskClientId;
		@SerializedName("autoFlag")
		public String autoFlag ;
		
		/**
		 * Each new request reads the device UUID from DataManager and marks the login as automatic
		 * with autoFlag 1.
		 */
		public Request() {
			riskClientId = DataManager.getUUID();
			autoFlag = "1";
		}

		@Override
		public String getFunctionCode() {
			return "40010011";
		}
	}

	public static class Response extends UserResponse {
		@SerializedName("usrInfo")
		public UserInfo userInfo;
		@SerializedName("serial")
		public String serial;
		public String isQuesExist;//首次登录标记
	}
	
	// 收银员登录
	public static class RequestCasher extends BaseRequest {
		@SerializedName("loginKey")
		public String userName;
		@SerializedName("casherIdNo")
		public String casherIdNo;
		@SerializedName("pass")
		public String passWord; //收银员密码
		/**
		 * Has no SerializedName, so its JSON key follows whatever naming the serializer applies to
		 * the field name.
		 */
		public String isRspAccount;
		@SerializedName("riskClientId")
		public String riskClientId;
		@SerializedName("autoFlag")
		public String autoFlag;

		/**
		 * Same defaults as the merchant request, plus isRspAccount set to 0.
		 */
		public RequestCasher() {
			riskClientId = DataManager.getUUID();
			autoFlag = "1";
			isRspAccount = "0";
		}

		@Override
		public String getFunctionCode() {
			return "40010011";
		}
	}

	/**
	 * Unlike the merchant Response, this extends NormalResponse, so its error handling comes from
	 * that class rather than UserResponse.
	 */
	public static class ResponseCasher extends NormalResponse {
		@SerializedName("usrInfo")
		public UserInfo userInfo;
		@SerializedName("serial")
		public String serial;
		@SerializedName("casherInfo")
		public Casher casherInfo;
	}

}
