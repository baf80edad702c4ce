/*
 * Base for a local implementation of the advertising ID service, registered under the service's
 * interface descriptor. asInterface turns any IBinder into an AdvertisingIdInterface.
 */
package app.adid;

import android.os.IBinder;
import android.os.IInterface;

import app.binder.BinderStub;

public abstract class AdvertisingIdStub extends BinderStub implements AdvertisingIdInterface {

    protected AdvertisingIdStub() {
        super("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    public static AdvertisingIdInterface asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // An object in the same process registered under this descriptor is returned directly. Any
        // other binder gets wrapped in a proxy that makes calls across processes.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (queryLocalInterface instanceof AdvertisingIdInterface) {
            return (AdvertisingIdInterface) queryLocalInterface;
        }
        return new AdvertisingIdProxy(iBinder);
    }
}
