// Stand-in for the card-reader SDK's UMSSwipeICC: a reader with an IC card slot, PBOC, e-cash and a printer.
package com.chinaums.umsswipe.api;

import java.util.Hashtable;

public interface UMSSwipeICC extends UMSSwipeBasic {

	void sendOnlineProcessResult(Hashtable<String, String> result);

	void confirmTransaction();

	void getOfflineTransactions(boolean all);

	void confirmOfflineTransaction(String transactionId);

	void powerOnIcc(ICCardType type);

	void powerOffIcc();

	void sendApdu(String apdu, int length);

	void printInfo(int pageCount, String html);
}
