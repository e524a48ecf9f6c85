// Stand-in for the UAPI terminal SDK: the printer.
package com.ums.upos.uapi.device.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

public interface b {
	/** Status: 0 ready. */
	int a() throws RemoteException;

	/** Adds a page image to the job. */
	int a(Bitmap bitmap) throws RemoteException;

	/** Prints the job. */
	void a(a listener) throws RemoteException;
}
