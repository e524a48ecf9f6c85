// Stand-in for the UAPI terminal SDK: the listener of a swipe.
package com.ums.upos.uapi.device.reader.mag;

import android.os.RemoteException;

public interface d {
	/** retCode 0: info holds the tracks; -3 timeout; -5001 no swipe; -5999 read error. */
	void a(int retCode, com.ums.upos.uapi.device.reader.mag.a info) throws RemoteException;

	abstract class a implements d {
	}
}
