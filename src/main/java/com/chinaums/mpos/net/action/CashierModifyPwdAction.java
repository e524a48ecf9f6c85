/*
 * Sends a casher password change under function code 81010004 with message type 79906531, carrying
 * the old and new passwords, casherIdNo and functionType. customerId is read from SessionManager
 * at construction and sent under the JSON key unipayId. The response adds nothing to
 * NormalResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;
import com.google.gson.annotations.SerializedName;

/**
 * 收银员修改密码
 */
public class CashierModifyPwdAction
{
	/**上送消息*/
	public static class Request extends BaseRequest
	{
		/**收银员密码*/
		public String newPassword;
		
		/**商户号*/
		@SerializedName("unipayId")
		public String customerId = SessionManager.getCustomerId();
		
		/**收银员ID*/
		public String casherIdNo;
		
		/**功能指定*/
		public String functionType;
		
		/**收银员旧密码*/
		public String oldPassword;
		
		public String msgType = "79906531";// 收银员修改密码

        @Override
        public String getFunctionCode()
        {
            return "81010004";
        }
	}
	
	/**响应消息*/
	public static class Response extends NormalResponse
	{
	}
}
