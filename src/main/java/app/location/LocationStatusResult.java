/*
 * Wraps a Status as a parcelable result that O() returns; OK holds Status.O4, and CREATOR is the
 * c_2 that Android uses to rebuild instances from a Parcel.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import app.location.c_2;

public final class LocationStatusResult extends e6.a_2 implements com.google.android.gms.common.api.i_2 {
    public static final LocationStatusResult OK = new LocationStatusResult(Status.O4);
    private final Status status;

    public LocationStatusResult(Status status) { this.status = status; }


    @Override
    public final Status O() { return status; }


    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Status is written as field 1 between e6.b_2.a and e6.b_2.b, which receives the position
        // that a returned.
        int begin = e6.b_2.a(dest);
        e6.b_2.q(dest, 1, status, flags, false);
        e6.b_2.b(dest, begin);
    }


    public static final Parcelable.Creator<LocationStatusResult> CREATOR = new c_2();
}
