// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which no Maven registry serves: the factory of marker images.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor();
    }
}
