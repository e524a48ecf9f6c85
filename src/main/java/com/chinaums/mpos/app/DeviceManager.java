/*
 * Chooses the card-reader driver and caches it in a static field shared across the app. When the
 * UAPI package is installed, getDriver builds a fixed reader once and records it through
 * DataManager. Otherwise it reloads the configured reader from DataManager on each call and
 * rebuilds the driver only when that record differs from the cached one, stopping the old driver's
 * Bluetooth first.
 */
package com.chinaums.mpos.app;

import android.content.Context;

import com.chinaums.mpos.model.DriverInfo;
import com.chinaums.mpos.util.DeviceUtil;
import com.chinaums.umsswipe.drivers.UmsSwipeDriverFactory;

/**
 * 刷卡器，打印设备管理器，取硬件信息等
 *
 */
public class DeviceManager implements IManager {
	private static DeviceManager instance;

	private DeviceManager() {

	}

	public synchronized static DeviceManager getInstance() {
		if (instance == null)
			instance = new DeviceManager();
		return instance;
	}

	private static DriverInfo curDriverInfo;

	@Override
	public void init(Context context) {
	}

	@Override
	public void destroy() {
	}

	public static void setCurDriverInfo(DriverInfo curDriverInfo) {
		DeviceManager.curDriverInfo = curDriverInfo;
	}

	public static DriverInfo getDriver() {
		if (DeviceUtil.isUapiInstalled(MyApplication.getAppContext(), true)) {
			// 若安装UAPI，只使用UAPI刷卡器
			if (curDriverInfo == null) {
				curDriverInfo = new DriverInfo();
				curDriverInfo.driverId = 11; // UAPI刷卡器
				curDriverInfo.driverName = "";
				curDriverInfo.driverIdentifier = "";
				curDriverInfo.driver = UmsSwipeDriverFactory.newDriverInstance(curDriverInfo.driverId,
						MyApplication.getAppContext());
				// Passing "true" makes getDriverInfo report printer support for this reader.
				DataManager.saveDriverInfo(curDriverInfo.driverId, curDriverInfo.driverName,
						curDriverInfo.driverIdentifier, "true");
			}
			return curDriverInfo;
		} else {
			// 手动，根据配置确定的刷卡器
			DriverInfo configDriverInfo = DataManager.getDriverInfo();
			if (curDriverInfo != null) {
				if (curDriverInfo.equals(configDriverInfo)) {
					return curDriverInfo;
				} else {
					// 停止之前的蓝牙监听（若有）
					if (curDriverInfo.driver != null) {
						curDriverInfo.driver.stopBluetooth();
					}
				}
			}

			// The fresh record from DataManager replaces the cache, and a new driver instance is
			// created for its id.
			curDriverInfo = configDriverInfo;
			curDriverInfo.driver = UmsSwipeDriverFactory.newDriverInstance(curDriverInfo.driverId,
					MyApplication.getAppContext());
			return curDriverInfo;
		}

	}
}
