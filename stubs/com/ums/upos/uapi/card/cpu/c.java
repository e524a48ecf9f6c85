// Stand-in for the UAPI terminal SDK: the CPU (IC) card handler.
package com.ums.upos.uapi.card.cpu;

import android.os.RemoteException;

public interface c {
	/** Powers the card on; atr receives the ATR. */
	boolean a(byte[] atr) throws RemoteException;

	/** Powers the card off. */
	void a() throws RemoteException;

	/** Exchanges an APDU: 0 when the card answered. */
	int a(a apdu) throws RemoteException;
}
