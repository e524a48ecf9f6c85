// Stand-in for the UAPI terminal SDK: an IC card reader slot.
package com.ums.upos.uapi.device.reader.icc;

import android.os.RemoteException;

public interface a {
	/** Searches a card for up to timeout seconds; the listener gets the result. */
	int a(b listener, int timeout, String[] cardTypes) throws RemoteException;

	/** Stops the search. */
	void a() throws RemoteException;
}
