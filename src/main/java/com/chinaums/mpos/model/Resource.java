/*
 * Holds a biz resource base URL that starts at a fixed default and can be replaced through the
 * setter.
 */
package com.chinaums.mpos.model;

public class Resource {
	private String localbizUrl = "http://203.0.113.14:8580/TestProject/res/bizres/biz/Test";

	public String getLocalbizUrl() {
		return localbizUrl;
	}

	public void setLocalbizUrl(String localbizUrl) {
		this.localbizUrl = localbizUrl;
	}
}
