// Stand-in for play-services-vision (not served here): the detector base the app's face detector
// wraps.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void release() {
    }
}
