// Stand-in for the card-reader SDK's UMSSwipeBasic: the basic reader calls and the enums the app passes and receives.
package com.chinaums.umsswipe.api;

import java.util.Hashtable;

public interface UMSSwipeBasic {

	enum PbocOption {
		ONLINE_PAY, OFFLINE_PAY, ONLINE_OFFLINE_PAY, MSC_PAY, GET_TRACK2, ONLINE_CANCEL, ONLINE_INQUIRY,
		ONLINE_CREDIT_FOR_LOAD, OFFLINE_INQUIRY_BALANCE, OFFLINE_INQUIRY_TRANSACTIONS, AUTHORIZATION,
		AUTHORIZATION_CANCEL, AUTHORIZATION_COMPLETE_VOID
	}

	enum TransactionType { GOODS, TRANSFER }

	enum CheckCardResult { NONE, MCR, ICC, QPASS, BAD_SWIPE, PENDING_PROCESS, MAG_HEAD_FAIL, NOT_ICC, OLD_DEVICE }

	enum TransactionResult { APPROVED, DECLINED, TERMINATED, OFFLINE_ACCEPTED, DEVICE_ERROR, CANCEL }

	enum PINResult { ENTERED, BYPASS, CANCEL, UNSUPPORTED }

	enum PrintInfoResult { OK, FAIL, NOT_SUPPORTED, NO_PAPER }

	enum BatteryStatus { LOW, CRITICALLY_LOW }

	enum ErrorCode { TIMEOUT, DEVICE_BUSY, DEVICE_ERROR, INPUT_INVALID, UNKNOWN }

	enum ICCardType { CPUCARD, AT24CXX, AT88SC102, AT88SC1604, AT88SC1608, SLE44X2, SLE44X8 }

	enum Operation { ADD, REMOVE, REMOVE_ALL }

	enum UpgradeFirmwareInfo { STARTED, PROGRESS, SUCCESS, FAIL }

	void setUMSSwipeDelegate(UMSSwipeBasicDelegate delegate);

	void startBluetooth(String name, String identifier);

	void stopBluetooth();

	void resetUMSSwipe();

	void getDeviceInfo();

	void getKsn();

	void checkCard(PbocOption option, TransactionType type, Hashtable<String, String> params);

	void requestPIN();
}
