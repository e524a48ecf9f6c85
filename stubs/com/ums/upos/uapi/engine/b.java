// Stand-in for the UAPI terminal SDK: the engine's binder side, which the UAPI service hands to bindService.
package com.ums.upos.uapi.engine;

import android.os.Binder;
import android.os.IBinder;

public abstract class b extends Binder implements a {

	/** The engine behind a binder from the UAPI service, or null. */
	public static a a(IBinder binder) {
		return binder instanceof a ? (a) binder : null;
	}
}
