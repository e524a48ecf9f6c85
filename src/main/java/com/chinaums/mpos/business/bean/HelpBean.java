/*
 * Describes a help page to show: a string resource id for its title and the URL of its content.
 */
package com.chinaums.mpos.business.bean;

public class HelpBean extends AbMposBaseBean {
	private int pageTitleRes;
	private String pageUrl;
	
	public int getPageTitleRes() {
		return pageTitleRes;
	}
	
	public void setPageTitleRes(int pageTitleRes) {
		this.pageTitleRes = pageTitleRes;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

}
