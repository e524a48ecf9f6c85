// Stand-in for the UAPI terminal SDK: the listener of a print job.
package com.ums.upos.uapi.device.printer;

import android.os.RemoteException;

public interface a {
	/** retCode 0: printed. */
	void a(int retCode) throws RemoteException;
}
