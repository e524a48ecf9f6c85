// Stand-in for the UAPI terminal SDK: the PIN pad (keys, data encryption, KSNs, PIN entry).
package com.ums.upos.uapi.device.pinpad;

import android.os.Bundle;
import android.os.RemoteException;

public interface c {
	/** Opens the PIN pad of a type (0 built-in). */
	int a(int type) throws RemoteException;

	/** Loads a plain master key at an index. */
	int a(int index, byte[] key, int length, boolean tmsKey) throws RemoteException;

	/** Loads a working key of a kind under a master key index. */
	int a(int index, int kind, byte[] key, int length) throws RemoteException;

	/** Encrypts hex data under the key of a KSN. */
	String a(int kind, String ksn, String data) throws RemoteException;

	/** Decrypts hex data under the key of a KSN. */
	String b(int kind, String ksn, String data) throws RemoteException;

	/** The PIN lengths allowed. */
	void a(int[] lengths) throws RemoteException;

	/** Starts PIN entry. */
	void a(byte[] pan, int mode, int timeout, b listener) throws RemoteException;

	/** Current KSNs: TKKSN, ICKSN, PINKSN. */
	Bundle e() throws RemoteException;

	/** Steps the KSN of a kind (0 track, 1 IC data, 2 PIN). */
	void e(int kind) throws RemoteException;
}
