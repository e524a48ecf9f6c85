// Stand-in for the card-reader SDK's UMSSwipeDelegateAdaptor: a delegate whose callbacks all do nothing.
package com.chinaums.umsswipe.drivers;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeICCDelegate;

import java.util.ArrayList;
import java.util.Hashtable;

public class UMSSwipeDelegateAdaptor implements UMSSwipeICCDelegate {
	public void onDevicePlugged() {}
	public void onDeviceUnplugged() {}
	public void onDeviceConnected() {}
	public void onDeviceDisconnected() {}
	public void onNoDeviceDetected() {}
	public void onPowerDown() {}
	public void onBatteryLow(UMSSwipeBasic.BatteryStatus status) {}
	public void onError(UMSSwipeBasic.ErrorCode code, String message) {}
	public void onDisplayText(String text) {}
	public void onWaitingForCard() {}
	public void onReturnCheckDeviceResult(boolean connected) {}
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {}
	public void onReturnKsn(Hashtable<String, String> ksn) {}
	public void onReturnAuthenticateDeviceResult(String authData, String deviceId) {}
	public void onReturnCheckCardResult(UMSSwipeBasic.CheckCardResult result, Hashtable<String, String> data) {}
	public void onReturnPINResult(UMSSwipeBasic.PINResult result, String pinKsn, String pin) {}
	public void onReturnUpgradeFirmwareProgress(UMSSwipeBasic.UpgradeFirmwareInfo info, String message) {}
	public void onStartPboc() {}
	public void onRequestSelectApplication(ArrayList<String> applications) {}
	public void onRequestOnlineProcess(Hashtable<String, String> data) {}
	public void onReturnTransactionResult(UMSSwipeBasic.TransactionResult result, Hashtable<String, String> data) {}
	public void onReturnOfflineInquiry(Hashtable<String, Object> data) {}
	public void onReturnGetOfflineTransactionsResult(int count, ArrayList<Hashtable<String, String>> transactions) {}
	public void onReturnGetOfflineTransactionInfoResult(Hashtable<String, String> info) {}
	public void onReturnPAN(String pan) {}
	public void onReturnUpdateAIDResult(boolean ok) {}
	public void onReturnUpdateRIDResult(boolean ok) {}
	public void onReturnPowerOnIccResult(boolean ok, String ksn, String atr, int atrLength) {}
	public void onReturnPowerOffIccResult(boolean ok) {}
	public void onReturnApduResult(boolean ok, String apdu, int length) {}
	public void onReturnPrintInfoResult(UMSSwipeBasic.PrintInfoResult result) {}
}
