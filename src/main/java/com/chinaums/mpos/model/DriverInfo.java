/*
 * Describes a connected card reader: its identity, hardware and firmware versions, the UMSSwipeICC
 * driver object, battery and connection flags, and the tracks, IC, PIN pad, LCD and Bluetooth it
 * supports.
 */
package com.chinaums.mpos.model;

import com.chinaums.umsswipe.api.UMSSwipeICC;

public class DriverInfo {
    public String  deviceId;
    public String  driverIdentifier;
    public String driverName;
    public int driverId;
    public String hardwareVersion;
    public String firmwareVersion;
    public UMSSwipeICC driver;
    public String     manufacturer;
    public String     model;
    public String batteryLevel;

    /**
     * The flags are boxed Boolean, so null means not set, and unboxing a null flag in a condition
     * throws NullPointerException.
     */
    public Boolean isCharging;
    public Boolean isOldDevice;
    public Boolean isUsbConnected;
    public Boolean isRIDLoaded;
    public Boolean isAIDLoaded;
    public Boolean driverSupportPrinter;

    public Boolean isSupportedTrack1;
    public Boolean isSupportedTrack2;
    public Boolean isSupportedTrack3;
    public Boolean isSupportedIC;
    public Boolean isSupportedPINPad;
    public Boolean isSupportedLCD;
    public Boolean isSupportedBluetooth;



    /**
     * Overloads rather than overrides Object.equals, so collections never call it. It matches on
     * driverId, driverIdentifier and driverName, and needs a non-null argument plus a non-null
     * identifier and name on this object.
     */
    public Boolean equals(DriverInfo driver){
        if(this.driverId == driver.driverId
                && this.driverIdentifier.equals(driver.driverIdentifier)
                && this.driverName.equals(driver.driverName)
                ){
            return true;
        }
        return false;
    }

}
