/*
 * Holds one logistics company choice as four plain strings, settable field by field or all at
 * once. It is Serializable so it can be passed whole between screens.
 */
package com.unionpay.mysends.model;

import java.io.Serializable;

/**
 * 物流公司信息实体类
 *
 */
public class LogisticsInfo implements Serializable {

	private String logisticsId;
	private String logisticsName;
	private String ncod;
	private String image;

	public String getLogisticsId() {
		return logisticsId;
	}

	public void setLogisticsId(String logisticsId) {
		this.logisticsId = logisticsId;
	}

	public String getLogisticsName() {
		return logisticsName;
	}

	public void setLogisticsName(String logisticsName) {
		this.logisticsName = logisticsName;
	}

	public String getNcod() {
		return ncod;
	}

	public void setNcod(String ncod) {
		this.ncod = ncod;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public LogisticsInfo(){
	}

	/**
	 * Arguments are all Strings in field order (id, name, ncod, image), so swapping two still
	 * compiles but stores the wrong values.
	 */
	public LogisticsInfo(String logisticsId, String logisticsName, String ncod,
			String image) {
		super();
		this.logisticsId = logisticsId;
		this.logisticsName = logisticsName;
		this.ncod = ncod;
		this.image = image;
	}

	@Override
	public String toString() {
		// Prints every field, including nulls as "null".
		return "LogisticsInfo [logisticsId=" + logisticsId + ", logisticsName=" + logisticsName + ", ncod=" + ncod
				+ ", image=" + image + "]";
	}
}
