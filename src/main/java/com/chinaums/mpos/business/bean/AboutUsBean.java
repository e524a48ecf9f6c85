/*
 * Holds the phone number the about screen offers for calling, on top of the base bean.
 */
package com.chinaums.mpos.business.bean;

public class AboutUsBean extends AbMposBaseBean {
	private String numberForCalling;
	
	public String getNumberForCalling() {
		return numberForCalling;
	}
	
	public void setNumberForCalling(String numberForCalling) {
		this.numberForCalling = numberForCalling;
	}
}
