/*
 * Defines two request and response pairs, Request/Response and RequestCasher/ResponseCasher, both
 * sent under function code 40010041. Gson's SerializedName maps the Java fields to the JSON keys
 * used on the wire. Each request fills riskClientId from DataManager.getUUID() when it is
 * constructed, and presets cancelFlag to "1".
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.UserInfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;
import com.chinaums.mpos.net.base.UserResponse;
import com.google.gson.annotations.SerializedName;

public class AutoLoginAction {
	
	/**
	 * 商户请求
	 * */
	public static class Request extends BaseRequest{
		
		/**
		 * Serialized under the key loginKey, so renaming the Java field does not change the wire
		 * name.
		 */
		@SerializedName("loginKey")
		public String userName;
		
		@SerializedName("serial")//签到码
		public String serial;
		
		@SerializedName("riskClientId")//手机串号
		public String riskClientId = DataManager.getUUID();
		
		@SerializedName("cancelFlag")//持有标志检查
		public String cancelFlag = "1";
		
		@Override
		public String getFunctionCode() {
			return "40010041";
		}
		
	}
	
	
	/**
	 * 商户响应
	 * */
	public static class Response extends UserResponse{
		
		@SerializedName("usrInfo")
		public UserInfo userInfo;
		
		//是否已设密保
		public String isQuesExist;
		
		public String serial;
	}
	
	
	
	/**
	 * 收银员登录请求
	 * */
	public static class RequestCasher extends BaseRequest{
		
		@SerializedName("loginKey")
		public String userName;
		
		/**收银员签到码*/
		@SerializedName("serial")
		public String serial;
		
		/**收银员名*/
		@SerializedName("casherIdNo")
		public String casherIdNo;
		
		/**机器码*/
		@SerializedName("riskClientId")//手机串号
		public String riskClientId = DataManager.getUUID();
		
		/**
		 * Only the casher request carries isRspAccount, preset to "0", and unlike its neighbours
		 * it has no SerializedName annotation.
		 */
		public String isRspAccount = "0";
		
		@SerializedName("cancelFlag")//持有标志检查
		public String cancelFlag = "1";
		
		@Override
		public String getFunctionCode() {
			return "40010041";
		}
		
	}
	
	
	/**
	 * 收银员登录响应
	 * */
	public static class ResponseCasher extends NormalResponse{
		
		/**
		 * The casher response holds both a Casher and the UserInfo under usrInfo, the same key the
		 * non-casher Response uses.
		 */
		@SerializedName("casherInfo")
		public Casher casherInfo;
		@SerializedName("usrInfo")
		public UserInfo userInfo;
		
		@SerializedName("serial")
		public String serial;//签到码
		
	}
}
