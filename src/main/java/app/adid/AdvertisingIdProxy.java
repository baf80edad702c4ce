/*
 * Client-side binder proxy for the advertising ID service. Each call builds a request parcel that
 * starts with the interface token, sends it under a fixed transaction code and decodes the reply.
 */
package app.adid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends RemoteProxy implements AdvertisingIdInterface {

    AdvertisingIdProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel request = obtainRequestParcel();
        // Transaction code 1 returns the ID as a single string, read before the reply parcel is
        // recycled.
        Parcel reply = transactAndRead(1, request);
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled(boolean z) throws RemoteException {
        // Starts as true, so any nonzero int in the reply keeps the result true and only 0 turns
        // it false.
        boolean limitAdTracking = true;
        Parcel request = obtainRequestParcel();
        request.writeInt(1);

        Parcel reply = transactAndRead(2, request);
        if (reply.readInt() == 0) {
            limitAdTracking = false;
        }
        reply.recycle();
        return limitAdTracking;
    }
}
