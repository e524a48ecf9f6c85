/*
 * Fetches a token for the current customer. The user id is filled from the session, and the token
 * comes back in a UserResponse subclass.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.UserResponse;

public class GetTokenAction {

	public static class GetTokenRequest extends BaseRequest {
		public String usrsysid;//用户id

		/**
		 * Copies the customer id at construction, so a request built before a session change keeps
		 * the old id.
		 */
		public GetTokenRequest() {
			usrsysid = SessionManager.getCustomerId();
		}
		
		@Override
		public String getFunctionCode() {
			return "40010021";
		}
	}

	public static class GetTokenResponse extends UserResponse {
		public String token;//令牌
	}

}
