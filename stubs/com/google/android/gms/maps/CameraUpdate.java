// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which no Maven registry serves: a camera move; only its target is kept.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;

    /**
     * The zoom is dropped.
     */
    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
    }

    public LatLng getTarget() {
        return target;
    }
}
