// Stand-in for the card-reader SDK's UMSSwipeICCDelegate: the IC card, e-cash and printer callbacks.
package com.chinaums.umsswipe.api;

import java.util.ArrayList;
import java.util.Hashtable;

public interface UMSSwipeICCDelegate extends UMSSwipeBasicDelegate {

	void onStartPboc();

	void onRequestSelectApplication(ArrayList<String> applications);

	void onRequestOnlineProcess(Hashtable<String, String> data);

	void onReturnTransactionResult(UMSSwipeBasic.TransactionResult result, Hashtable<String, String> data);

	void onReturnOfflineInquiry(Hashtable<String, Object> data);

	void onReturnGetOfflineTransactionsResult(int count, ArrayList<Hashtable<String, String>> transactions);

	void onReturnGetOfflineTransactionInfoResult(Hashtable<String, String> info);

	void onReturnPAN(String pan);

	void onReturnUpdateAIDResult(boolean ok);

	void onReturnUpdateRIDResult(boolean ok);

	void onReturnPowerOnIccResult(boolean ok, String ksn, String atr, int atrLength);

	void onReturnPowerOffIccResult(boolean ok);

	void onReturnApduResult(boolean ok, String apdu, int length);

	void onReturnPrintInfoResult(UMSSwipeBasic.PrintInfoResult result);
}
