// Stand-in for the card-reader SDK's UMSSwipeICC4U: the calls a built-in terminal driver adds (AID/RID, keys, cash box).
package com.chinaums.umsswipe.api;

import java.util.Hashtable;
import java.util.List;

public interface UMSSwipeICC4U extends UMSSwipeICC {

	void updateAID(Operation operation, List<String> aids);

	void updateAID(Operation operation, String aid);

	void updateRID(Operation operation, List<String> rids);

	void updateRID(Operation operation, String rid);

	void openCashBox(String param);

	void selectApplication(int index);

	void cancelSelectApplication();

	void loadWKey(Hashtable<String, String> keys);

	void loadMKey(Hashtable<String, String> keys);
}
