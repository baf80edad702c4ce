package app.adid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends RemoteProxy implements AdvertisingIdInterface {

    /**
     * Transaction code 1 is used by getId and code 2 by isLimitAdTrackingEnabled.
     */
    AdvertisingIdProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel obtainRequestParcel = obtainRequestParcel();
        Parcel transactAndRead = transactAndRead(1, obtainRequestParcel);
        String readString = transactAndRead.readString();
        // The reply parcel belongs to this method once transactAndRead returns it.
        transactAndRead.recycle();
        return readString;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled(boolean z) throws RemoteException {
        boolean z2 = true;
        Parcel obtainRequestParcel = obtainRequestParcel();
        // The argument z is ignored, and true is always written into the request.
        obtainRequestParcel.writeInt(1);

        Parcel transactAndRead = transactAndRead(2, obtainRequestParcel);
        // Any reply other than false yields true.
        if (transactAndRead.readInt() == 0) {
            z2 = false;
        }
        transactAndRead.recycle();
        return z2;
    }
}
