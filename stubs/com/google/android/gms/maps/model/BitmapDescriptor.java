// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which no Maven registry serves: a marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
