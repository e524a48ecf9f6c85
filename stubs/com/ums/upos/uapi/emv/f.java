// Stand-in for the UAPI terminal SDK: the listener of the EMV (PBOC) flow.
package com.ums.upos.uapi.emv;

import android.os.Bundle;
import android.os.RemoteException;

public interface f {
	/** The cardholder is to confirm the card number; answer with e.a(boolean). */
	void a(String pan) throws RemoteException;

	/** The card needs an online PIN; enter it on the PIN pad. */
	void a(boolean online, int retries) throws RemoteException;

	/** The card asks to go online (ARQC); answer with e.a(int, Bundle). */
	void a() throws RemoteException;

	/** The flow ended: 0 approved online, 1 approved offline (e-cash), 2 declined, 3 e-cash inquiry done (data: balance,
	 * cardNo), other terminated. */
	void a(int result, Bundle data) throws RemoteException;
}
