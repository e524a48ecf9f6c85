// Stand-in for the UAPI terminal SDK: the device engine (login, device info, and the card readers, PIN pad, EMV kernel, printer and cash box).
package com.ums.upos.uapi.engine;

import android.os.Bundle;
import android.os.RemoteException;

public interface a {
	/** Logs in with a work-mode bundle and a login id: 0 ok, 1 retry, 2 already logged in, other failure. */
	int a(Bundle params, String loginId) throws RemoteException;

	/** Logs out. */
	void a() throws RemoteException;

	/** Device info: vendor, model, os_ver, service_ver, sn, device_id. */
	Bundle b() throws RemoteException;

	/** Authenticates the device over a random: AUTHDATA. */
	Bundle b(String random) throws RemoteException;

	/** The IC card reader of a slot (1 contact, 7 contactless). */
	com.ums.upos.uapi.device.reader.icc.a b(int slot) throws RemoteException;

	/** The CPU card handler on a reader. */
	com.ums.upos.uapi.card.cpu.c a(com.ums.upos.uapi.device.reader.icc.a reader) throws RemoteException;

	com.ums.upos.uapi.device.printer.b e() throws RemoteException;

	com.ums.upos.uapi.device.reader.mag.c h() throws RemoteException;

	com.ums.upos.uapi.device.pinpad.c i() throws RemoteException;

	com.ums.upos.uapi.emv.e j() throws RemoteException;

	com.ums.upos.uapi.device.cashbox.b l() throws RemoteException;
}
