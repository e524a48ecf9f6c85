package com.chinaums.mpos.model;

public class SignRemarkInfo {
	public String id;
	public String name;
	public String value;
	/**
	 * Both flags are strings, "true"/"false" and "1"/"2", compared as text.
	 */
	public String isMemoFlag;			// 存在true, 不存在false
	public String fontStyle;		// 1 加粗  2 未加粗
}
