/*
 * Declares the two remote calls of the advertising ID service: reading the ID and reading the
 * limit-ad-tracking flag.
 */
package app.adid;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {
    boolean isLimitAdTrackingEnabled(boolean z) throws RemoteException;

    String getId() throws RemoteException;
}
