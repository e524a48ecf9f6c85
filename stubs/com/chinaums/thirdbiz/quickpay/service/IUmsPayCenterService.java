// Stand-in for the pay-center app's bound service interface (AIDL style): payWithPayCenter(order Bundle, result listener).
package com.chinaums.thirdbiz.quickpay.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUmsPayCenterService extends IInterface {

	void payWithPayCenter(Bundle order, IUmsPayCenterResultListener listener) throws RemoteException;

	abstract class Stub extends Binder implements IUmsPayCenterService {
		static final String DESCRIPTOR = "com.chinaums.thirdbiz.quickpay.service.IUmsPayCenterService";
		static final int TRANSACTION_payWithPayCenter = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IUmsPayCenterService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IUmsPayCenterService) {
				return (IUmsPayCenterService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_payWithPayCenter) {
				data.enforceInterface(DESCRIPTOR);
				Bundle order = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
				payWithPayCenter(order, IUmsPayCenterResultListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IUmsPayCenterService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void payWithPayCenter(Bundle order, IUmsPayCenterResultListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (order != null) {
						data.writeInt(1);
						order.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					remote.transact(TRANSACTION_payWithPayCenter, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
