// Stand-in for the UAPI terminal SDK: the listener of PIN entry.
package com.ums.upos.uapi.device.pinpad;

import android.os.RemoteException;

public interface b {
	/** retCode 0: pin holds the PIN block cipher; -7005 no PIN; -7006 cancelled; other timeout/error. */
	void a(int retCode, byte[] pin) throws RemoteException;

	/** A key was pressed. */
	void a(byte step) throws RemoteException;

	abstract class a implements b {
	}
}
