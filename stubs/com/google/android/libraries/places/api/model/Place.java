// Stand-in for Google Places (not on Maven Central, and a Google service that can't be had here):
// a chosen place, of which the app reads only its point.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field { LAT_LNG }

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String toString() {
        return "Place{latLng=" + latLng + "}";
    }
}
