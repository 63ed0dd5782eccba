package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps SDK's CameraUpdateFactory, which can't be had here.
 */
public class CameraUpdateFactory {

    /**
     * No MapsInitializer call or ready map is needed first here, unlike the real factory, which
     * throws until the SDK is initialised.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }
}
