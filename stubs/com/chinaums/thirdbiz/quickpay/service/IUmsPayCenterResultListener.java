// Stand-in for the pay-center service's result callback interface (AIDL style): called once with the payment result Bundle (errCode, errInfo).
package com.chinaums.thirdbiz.quickpay.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUmsPayCenterResultListener extends IInterface {

	void umsServiceResult(Bundle result) throws RemoteException;

	abstract class Stub extends Binder implements IUmsPayCenterResultListener {
		static final String DESCRIPTOR = "com.chinaums.thirdbiz.quickpay.service.IUmsPayCenterResultListener";
		static final int TRANSACTION_umsServiceResult = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IUmsPayCenterResultListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IUmsPayCenterResultListener) {
				return (IUmsPayCenterResultListener) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_umsServiceResult) {
				data.enforceInterface(DESCRIPTOR);
				Bundle result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
				umsServiceResult(result);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IUmsPayCenterResultListener {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void umsServiceResult(Bundle result) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (result != null) {
						data.writeInt(1);
						result.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_umsServiceResult, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
