package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's OnMapReadyCallback, which can't be had here.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
