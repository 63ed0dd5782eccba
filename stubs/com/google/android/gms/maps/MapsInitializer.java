package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the Google Maps SDK's MapsInitializer, which can't be had here. There is nothing
 * to initialise; it reports success (0, as the real ConnectionResult.SUCCESS).
 */
public class MapsInitializer {

    public static int initialize(Context context) {
        return 0;
    }
}
