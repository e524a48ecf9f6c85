// Stand-in for the UAPI terminal SDK: the cash box.
package com.ums.upos.uapi.device.cashbox;

import android.os.RemoteException;

public interface b {
	/** Opens the cash box. */
	void a(c listener) throws RemoteException;
}
