/*
 * Receives Baidu location updates and keeps the latest GPS or network fix in a static field that
 * every listener instance shares.
 */
package com.chinaums.mpos.app;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 百度定位监听器：保存最近一次成功的定位结果。结果为所有监听器共享，
 * 因此 LocationManager 更换监听器后仍能取到已有的位置。
 */
public class MyLocationListener implements BDLocationListener {
	/**
	 * Starts as a blank BDLocation so getLocation never returns null.
	 */
	private static BDLocation lastLocation = new BDLocation();

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Every other location type is ignored, so a failed update keeps the last good fix.
		if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
				|| location.getLocType() == BDLocation.TypeNetWorkLocation)) {
			lastLocation = location;
		}
	}

	/**
	 * 最近一次成功的定位；尚未定位时为空位置（经纬度为 0）
	 */
	public BDLocation getLocation() {
		return lastLocation;
	}
}
