// Stand-in for the UAPI terminal SDK: the listener of opening the cash box.
package com.ums.upos.uapi.device.cashbox;

import android.os.RemoteException;

public interface c {
	/** retCode 0: opened. */
	void a(int retCode) throws RemoteException;
}
