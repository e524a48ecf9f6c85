// Stand-in for the UAPI terminal SDK: the EMV (PBOC) kernel.
package com.ums.upos.uapi.emv;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

public interface e {
	/** Sets AID parameters ("aid", "tlv"): 0 ok. */
	int a(List<Bundle> aids) throws RemoteException;

	/** Sets CA public keys ("rid", "index", "tlv"): 0 ok. */
	int b(List<Bundle> capks) throws RemoteException;

	/** Starts the PBOC flow on the card in the reader (params: amount, pbocOption, transType); 0 started. */
	int a(Bundle params, f listener) throws RemoteException;

	/** A tag's value (source 0 card/kernel, 1 terminal); null when absent. */
	byte[] a(byte[] tag, int source) throws RemoteException;

	/** Hands in the online result (rejCode, authCode, recvField55). */
	void a(int ret, Bundle online) throws RemoteException;

	/** The application chosen, -1 none. */
	void a(int index) throws RemoteException;

	/** The cardholder's answer to the confirmation. */
	void a(boolean confirm) throws RemoteException;
}
