/*
 * Holds one Bluetooth device for the picker list: its address, a name that is never null, and
 * whether it is selected.
 */
package com.chinaums.mpos.activity.adapter;

import android.bluetooth.BluetoothDevice;

public class DeviceInfoItem {
	public boolean selected;
	public String addr;
	public String name;

	public static DeviceInfoItem fromBluetoothDevice(BluetoothDevice btd) {
		String name = btd.getName();
		if (name == null)
			name = "";

		DeviceInfoItem device = new DeviceInfoItem();
		device.addr = btd.getAddress();
		device.name = name;

		return device;
	}
}
