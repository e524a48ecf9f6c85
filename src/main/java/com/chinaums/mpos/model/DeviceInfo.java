package com.chinaums.mpos.model;

/**
 * 商户已绑定的终端设备
 */
public class DeviceInfo {
	public String deviceId; // 设备号
	public String state; // 状态，"1" 为可用
}
