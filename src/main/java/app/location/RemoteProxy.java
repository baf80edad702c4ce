/*
 * Base for binder proxies: obtainParcel starts a request with the interface descriptor, and
 * transact or transactForResult sends it synchronously and rethrows any exception written in the
 * reply.
 */
package app.location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements android.os.IInterface {

	private final IBinder remote;
	private final String descriptor;

	protected RemoteProxy(IBinder remote, String descriptor) {
		this.remote = remote;
		this.descriptor = descriptor;
	}

	/**
	 * The data parcel is always recycled here; the reply goes back to the caller, who must recycle
	 * it, unless a RuntimeException recycles it first.
	 */
	protected final Parcel transactForResult(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			this.remote.transact(code, data, reply, 0);
			reply.readException();
		} catch (RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
		return reply;
	}

	protected final void transact(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			this.remote.transact(code, data, reply, 0);
			reply.readException();
		} finally {
			data.recycle();
			reply.recycle();
		}
	}

	protected final Parcel obtainParcel() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(this.descriptor);
		return data;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}
}
