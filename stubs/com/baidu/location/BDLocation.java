// Stand-in for Baidu location's BDLocation: one fix (coordinates, address parts) or an error code in getLocType().
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	/** No position could be had (no source configured). */
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private int locType;
	private double latitude;
	private double longitude;
	private double altitude;
	private String country;
	private String province;
	private String city;
	private String district;
	private String street;
	private String streetNumber;

	public BDLocation() {
	}

	BDLocation(int locType, double latitude, double longitude, double altitude, String country,
			String province, String city, String district, String street, String streetNumber) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.country = country;
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.streetNumber = streetNumber;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	/** The full address, country to street number, or null when the fix has none. */
	public String getAddrStr() {
		if (province == null) {
			return null;
		}
		return country + province + city + district + street + streetNumber;
	}
}
