// Stand-in for Baidu location's LocationClientOption: the request settings a LocationClient works with.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	private boolean openGps;
	private String coorType = "gcj02";
	private String prodName;
	private int scanSpan;
	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	boolean isOpenGps() {
		return openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCoorType() {
		return coorType;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	/** Milliseconds between fixes once started; below 1000 gives a single fix per request. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	int getScanSpan() {
		return scanSpan;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	LocationMode getLocationMode() {
		return locationMode;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	boolean isNeedAddress() {
		return needAddress;
	}
}
