/*
 * Changes the logged-in user's password from old to new. The user id is taken from the session,
 * and the reply adds nothing to UserResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.UserResponse;
import com.google.gson.annotations.SerializedName;

public class ModifyPasswordAction {

	public static class Request extends BaseRequest {
		@SerializedName("unipayId") public String customerId; // 用户名
		@SerializedName("oldPass") public String oldPassword; 		// 旧密码
		@SerializedName("newPass") public String newPassword; // 新密码

		/**
		 * Fills customerId from the session at construction; Gson sends it as unipayId.
		 */
		public Request() {
			customerId = SessionManager.getCustomerId();
		}
		
		@Override
		public String getFunctionCode() {
			return "40010201";
		}
	}

	public static class Response extends UserResponse {
	}

}
