/*
 * Holds the profile of the logged-in user, all as strings: identity, contact, region, bank
 * account, login history and validation states. DynamicExtraParam reads mobile, realName and name
 * from this profile to fill the resource jump parameters.
 */
package com.chinaums.mpos.model;

/**
 * iuserWeb中用户信息类
 */
public class UserInfo {
	/** 生日 */
	public String bornDate;
	/** 区县 */
	public String district;
	/** 区县代码 */
	public String districtCode;
	/** 用户系统Id */
	public String usrsysid;
	public String address;
	/**
	 * DynamicExtraParam sends this value under the userID key, not under name, which takes
	 * realName.
	 */
	public String name;
	/** 账号有效期 */
	public String activeTime;
	public String cardNo;
	/** 用户状态 */
	public String userStat;
	/** 最后登录成功 */
	public String lstSuccTime;
	public String city;
	/** 用户类型 */
	public String userType;
	/** 帐户有效状态 */
	public String accountStat;
	/**
	 * Copied into the mobile key of the resource jump parameters.
	 */
	public String mobile;
	/** 邮箱 */
	public String email;
	/** 开户银行名称 */
	public String bankName;
	/** 证件类型 */
	public String certType;
	public String stateCode; /* (额外，用于消息中转使用) */
	public String zip;
	/** 最后登录失败ip */
	public String lstFailIp;
	public String provinceCode;
	public String cityCode;
	public String loginGreeting;
	public String userSource;
	/** 最后登录失败 */
	public String lstFailTime;
	/** 证件号 */
	public String certNo;
	public String state;
	/** 最后登录成功Ip */
	public String lstSuccIp;
	/** 邮箱登录 */
	public String emailLoginStat;
	public String strongPwdFlag;
	/** 开户行号 */
	public String bankId;
	/** 部门编号 */
	public String departNo;
	public String gender;
	public String prop1;
	/** 注册时间 */
	public String regTime;
	/** 机构编号 */
	public String instNo;
	/** 昵称登录状态 */
	public String nameLoginStat;
	public String nickname;
	public String dcType;
	/** 用户登录名 */
	public String loginName;
	/** 开户账号 */
	public String accountNo;
	/** 手机登录 */
	public String mobileLoginStat;
	/** 登录失败次数 */
	public String failCount;
	/** 手机认证状态 */
	public String mobileValidStat;
	public String emailValidStat;
	public String identityValidStat;
	/** 注册ip */
	public String regIp;
	/** 是否是风险用户 */
	public String isRiskUser;
	public String province;
	/** 真实姓名 */
	public String realName;
}
