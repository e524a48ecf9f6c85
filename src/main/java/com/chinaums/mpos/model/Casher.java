/*
 * Serializable cashier record holding state, staff number, nickname, password and a
 * strong-password flag, read and written through plain getters and setters.
 */
package com.chinaums.mpos.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Casher implements Serializable {
	private String casherState;	//1：启用；2：禁用
	private String casherIdNo;	// 收银员工号
	private String casherName;	// 收银员昵称
	/**
	 * Gson reads and writes this field under the JSON key "password", not casherPwd, so renaming
	 * the Java field leaves the JSON format unchanged.
	 */
	@SerializedName("password") private String casherPwd;	// 密码
	private String strongPwdFlag;

	/**
	 * The only constructor sets just the state; every other field stays null until its setter is
	 * called.
	 */
	public Casher(String casherState) {
		this.casherState = casherState;
	}

	/**
	 * 1：启用；2：禁用
	 */
	public String getCasherState() {
		return casherState;
	}

	public void setCasherState(String casherState) {
		this.casherState = casherState;
	}

	/**
	 * 收银员工号
	 */
	public String getCasherIdNo() {
		return casherIdNo;
	}

	public void setCasherIdNo(String casherIdNo) {
		this.casherIdNo = casherIdNo;
	}

	/**
	 * 收银员昵称
	 */
	public String getCasherName() {
		return casherName;
	}

	public void setCasherName(String casherName) {
		this.casherName = casherName;
	}

	public String getCasherPwd() {
		return casherPwd;
	}

	public void setCasherPwd(String casherPwd) {
		this.casherPwd = casherPwd;
	}

	public String getStrongPwdFlag() {
		return strongPwdFlag;
	}

	public void setStrongPwdFlag(String strongPwdFlag) {
		this.strongPwdFlag = strongPwdFlag;
	}

	@Override
	public String toString() {
		return "Casher [casherState=" + casherState + ", casherIdNo=" +
				casherIdNo + ", casherName=" + casherName + ", casherPwd=" +
				casherPwd + ", strongPwdFlag=" + strongPwdFlag + "]";
	}

}
