// Stand-in for the UAPI terminal SDK: the magnetic stripe reader.
package com.ums.upos.uapi.device.reader.mag;

import android.os.RemoteException;

public interface c {
	/** Waits up to timeout seconds for a swipe. */
	void a(d listener, int timeout) throws RemoteException;
}
