/*
 * Holds one address-book entry as plain string fields: region names paired with their codes at
 * province, city and district level, a detail line, a contact name, two phones, a type and a
 * default flag. It is Serializable so it can be passed between screens or stored, and
 * OrderParameter carries two of them, one for the sender and one for the recipient.
 */
package com.unionpay.mysends.model;

import java.io.Serializable;

/**
 * 地址簿中的一条地址（PTX4返回的tblAddressList中的一项，也是地址缓存的内容）
 */
public class AddressInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps copies serialized earlier readable after compatible class
	 * changes. Changing this value makes such stored copies fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String sid;// 地址id
	private String customerid;// 用户id
	private String provName;// 省
	private String provCode;// 省code
	private String cityName;// 市
	private String cityCode;// 市code
	private String areaName;// 区县
	private String areaCode;// 区县code
	private String detailAddress;// 详细地址
	private String name;// 联系人
	private String phone;// 联系方式1
	private String phone2;// 联系方式2
	/**
	 * addressType and updateTime have getters but no setters here, so their values can only arrive
	 * through something that writes fields directly, such as deserialization.
	 */
	private String addressType;// 地址类型
	private String updateTime;// 更新时间
	private String isDefault;// 是否默认地址

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getCustomerid() {
		return customerid;
	}

	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public String getProvName() {
		return provName;
	}

	public void setProvName(String provName) {
		this.provName = provName;
	}

	public String getProvCode() {
		return provCode;
	}

	public void setProvCode(String provCode) {
		this.provCode = provCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getAddressType() {
		return addressType;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	/**
	 * isDefault is kept as text, not a boolean, so callers compare string values; this class does
	 * not fix which values are allowed.
	 */
	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order. A field that was never set prints as "null".
		return "AddressInfo [" + "sid=" + sid + ", " + "customerid=" + customerid + ", " + "provName=" + provName + ", " + "provCode=" + provCode + ", " + "cityName=" + cityName + ", " + "cityCode=" + cityCode + ", " + "areaName=" + areaName + ", " + "areaCode=" + areaCode + ", " + "detailAddress=" + detailAddress + ", " + "name=" + name + ", " + "phone=" + phone + ", " + "phone2=" + phone2 + ", " + "addressType=" + addressType + ", " + "updateTime=" + updateTime + ", " + "isDefault=" + isDefault + "]";
	}
}
