/*
 * Keeps one shared Baidu LocationClient set up for bd09ll coordinates with GPS, high accuracy,
 * address lookup and a periodic scan, and answers position and address queries from the last fix
 * held by the registered listener. init builds and starts the client and asks for a first fix. The
 * static getters reach everything through the singleton, so getInstance and init must run before
 * them. Coordinates come out as six-decimal strings, and a latitude near zero counts as having no
 * fix.
 */
package com.chinaums.mpos.app;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

public class LocationManager implements IManager {
	/**
	 * Created lazily by getInstance; every static getter dereferences it, so calling one before
	 * getInstance throws NullPointerException.
	 */
	private static LocationManager instance;
	private LocationClient mLocationClient = null;
	// 百度定位监听器
	private MyLocationListener myListener = new MyLocationListener();
	// 保存定位参数
	private static LocationClientOption locationOption = new LocationClientOption();
	private String longitude; // 经度
	private String latitude; // 纬度
	private String altitude; // 海拔高度
	private DecimalFormat decimalFormat;

	private LocationManager() {
		// Six fixed fraction digits, e.g. 121.4737 formats to "121.473700".
		decimalFormat = new DecimalFormat("0.000000");
	}

	public static synchronized LocationManager getInstance() {
		if (null == instance) {
			instance = new LocationManager();
		}
		return instance;
	}

	@Override
	public void init(Context context) {
		// Configures the shared static option object, not a copy, which keeps these settings
		// visible to getCoorType.
		LocationClientOption option = locationOption;
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setProdName("mpos");
		// Scan span is in milliseconds: 1000 * 60 * 5 = 300000.
		option.setScanSpan(1000 * 60 * 5);// 5分钟
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
		option.setIsNeedAddress(true);

		mLocationClient = new LocationClient(context, option);
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();// 启动百度定位
		mLocationClient.requestLocation();// 发出定位请求
	}

	public void reLocation(MyLocationListener listenner) {
		reSetListener(listenner);
		mLocationClient.requestLocation();
	}

	/**
	 * Unregisters the current listener before swapping, so the client keeps exactly one listener
	 * from this manager; needs init first, because mLocationClient is null until then.
	 */
	public void reSetListener(MyLocationListener listenner) {
		mLocationClient.unRegisterLocationListener(myListener);
		myListener = listenner;
		mLocationClient.registerLocationListener(listenner);
	}

	/**
	 * Treats a latitude within 0.001 of zero as no fix, e.g. 0.0 gives false and 31.23 gives true.
	 */
	private boolean hasBaiduLocation() {
		double lat = myListener.getLocation().getLatitude();
		return !(Math.abs(lat) < 1e-3);
	}

	public static String getLocX() {
		String x;
		if (instance.hasBaiduLocation()) {
			x = instance.decimalFormat.format(instance.myListener.getLocation().getLongitude());
		} else {
			x = instance.longitude;
		}
		// 空值或 1.000000 均视为无效
		if (StringUtils.isEmpty(x) || instance.decimalFormat.format(1).equals(x)) {
			x = "";
		}
		return x;
	}

	public static String getLocY() {
		String y;
		if (instance.hasBaiduLocation()) {
			y = instance.decimalFormat.format(instance.myListener.getLocation().getLatitude());
		} else {
			y = instance.latitude;
		}
		// 空值或 1.000000 均视为无效
		if (StringUtils.isEmpty(y) || instance.decimalFormat.format(1).equals(y)) {
			y = "";
		}
		return y;
	}

	public static String getLocZ() {
		String z;
		if (instance.hasBaiduLocation()) {
			z = instance.decimalFormat.format(instance.myListener.getLocation().getAltitude());
		} else {
			z = instance.altitude;
		}
		// Unlike X and Y, altitude is only checked for emptiness, so "1.000000" is kept.
		if (StringUtils.isEmpty(z)) {
			z = "";
		}
		return z;
	}

	/**
	 * Joins x, y, z and a coordinate label, e.g. "121.473700,31.230400,4.000000,bd09ll"; without a
	 * Baidu fix it needs both stored values non-blank and labels them wgs84.
	 */
	public static String getLocation() {
		if (instance.hasBaiduLocation()) {
			return getLocX() + "," + getLocY() + "," + getLocZ() + "," + "bd09ll";
		} else {
			if (StringUtils.isBlank(getLocX()) || StringUtils.isBlank(getLocY())) {
				return "";
			} else {
				return getLocX() + "," + getLocY() + "," + getLocZ() + "," + "wgs84";
			}
		}
	}

	public static String getDistrict() {
		// The address getters read the current listener's last location with no null check on it.
		return instance.myListener.getLocation().getDistrict();
	}

	public static String getCity() {
		return instance.myListener.getLocation().getCity();
	}

	public static String getProvince() {
		return instance.myListener.getLocation().getProvince();
	}

	public static String getAdress() {
		return instance.myListener.getLocation().getAddrStr();
	}

	public static String getCoorType() {
		return locationOption.getCoorType();
	}

	public static String getCountry() {
		return instance.myListener.getLocation().getCountry();
	}

	public static String getStreet() {
		return instance.myListener.getLocation().getStreet();
	}

	public static double getAltitude() {
		return instance.myListener.getLocation().getAltitude();
	}

	@Override
	public void destroy() {
		// Guards against destroy being called when init never ran.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
	}

}
