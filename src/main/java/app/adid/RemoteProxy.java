/*
 * Holds a remote binder and the interface descriptor that subclasses need to build and send
 * transactions. obtainRequestParcel must come first; its parcel then goes to transactAndRead,
 * which consumes it. Callers get back a reply parcel that they read and then recycle.
 */
package app.adid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected RemoteProxy(IBinder iBinder, String str) {
        this.remote = iBinder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel data = Parcel.obtain();
        // The token is written first so the receiving side can check the interface descriptor
        // before reading any arguments.
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /**
     * Always recycles the request parcel, in the finally block. The reply is recycled here only
     * when a RuntimeException escapes; on success it belongs to the caller, who must recycle it.
     */
    protected final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            // If the remote side wrote an exception into the reply, it is rethrown here before any
            // result is read.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
