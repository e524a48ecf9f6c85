// Stand-in for the card-reader SDK's UMSSwipeBasicDelegate: the device-level callbacks of a reader.
package com.chinaums.umsswipe.api;

import java.util.Hashtable;

public interface UMSSwipeBasicDelegate {

	void onDevicePlugged();

	void onDeviceUnplugged();

	void onDeviceConnected();

	void onDeviceDisconnected();

	void onNoDeviceDetected();

	void onPowerDown();

	void onBatteryLow(UMSSwipeBasic.BatteryStatus status);

	void onError(UMSSwipeBasic.ErrorCode code, String message);

	void onDisplayText(String text);

	void onWaitingForCard();

	void onReturnCheckDeviceResult(boolean connected);

	void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);

	void onReturnKsn(Hashtable<String, String> ksn);

	void onReturnAuthenticateDeviceResult(String authData, String deviceId);

	void onReturnCheckCardResult(UMSSwipeBasic.CheckCardResult result, Hashtable<String, String> data);

	void onReturnPINResult(UMSSwipeBasic.PINResult result, String pinKsn, String pin);

	void onReturnUpgradeFirmwareProgress(UMSSwipeBasic.UpgradeFirmwareInfo info, String message);
}
