/*
 * Plain record describing one EPOS ROM package from the QR-code platform: its URI, hardware,
 * firmware and app versions, maker, model, signature, availability flag and serial number.
 */
package com.chinaums.mpos.model;

/**
 * 描述：二维码平台，EPOS ROM版本包信息类
 */

public class MqmfEposRomVersionInfo {
    public String id;
    public String uri;
    public String hardwareVersion;
    public String firmwareVersion;
    public String appType;
    public String appVersion;
    public String manufactuer;
    public String signature;
    public String model;
    public String isAvaliable;
    public String sn;
}
