// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which no Maven registry serves: the callback that receives the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
