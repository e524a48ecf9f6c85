// Stand-in for the UAPI terminal SDK: the listener of an IC card search.
package com.ums.upos.uapi.device.reader.icc;

import android.os.RemoteException;

public interface b {
	/** retCode 0: a card of cardType is in the slot. */
	void a(int retCode, String cardType) throws RemoteException;
}
