/*
 * Calls the market's update service over a raw binder: checkUpdate writes the interface descriptor
 * and package name into a parcel, sends one transaction and reads back an int version code.
 * asInterface wraps a non-null binder and returns null for a null one.
 */
package com.syrebex.updatecheck;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the market's update service: one binder transaction carrying the package name,
 * whose reply holds the version code.
 */
public final class UpdateCheckStub implements UpdateCheckService {
	public static final String DESCRIPTOR = "com.farsitel.bazaar.service.UpdateCheckService";
	public static final int TRANSACTION_CHECK_UPDATE = IBinder.FIRST_CALL_TRANSACTION;

	private final IBinder remote;

	private UpdateCheckStub(IBinder remote) {
		this.remote = remote;
	}

	public static UpdateCheckService asInterface(IBinder binder) {
		return binder == null ? null : new UpdateCheckStub(binder);
	}

	@Override
	public int checkUpdate(String packageName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(packageName);
			remote.transact(TRANSACTION_CHECK_UPDATE, data, reply, 0);
			// Rethrows any exception the remote side wrote into the reply, so the int is read only
			// after a normal return; both parcels are still recycled in finally.
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
