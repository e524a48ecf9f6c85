package com.chinaums.mpos.model;

/**
 * 本地保存的登录记录（以 JSON 存于 SharedPreferences）
 */
public class UserLoginInfo {
	public String userName;
	public String userPwd;
	public int userPwdLength;
}
