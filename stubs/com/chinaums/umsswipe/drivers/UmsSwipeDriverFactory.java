// Stand-in for the card-reader SDK's UmsSwipeDriverFactory: id 11 is the built-in terminal driver (xgdswipe
// UMSSwipeICCImpl over the UAPI service), a negative id is no reader, every other id is the simulated reader.
package com.chinaums.umsswipe.drivers;

import android.content.Context;

import com.chinaums.umsswipe.api.UMSSwipeICC;
import com.chinaums.xgdswipe.apiimpl.UMSSwipeICCImpl;

public class UmsSwipeDriverFactory {

	public static UMSSwipeICC newDriverInstance(int driverId, Context context) {
		if (driverId < 0) {
			return null;
		}
		if (driverId == 11) {
			return UMSSwipeICCImpl.getInstance(context);
		}
		return SimulatedReader.getInstance();
	}
}
