package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Maps SDK's MapView, which can't be had here (it needs the Play services
 * app). An empty FrameLayout holding one stand-in GoogleMap, handed to getMapAsync callers on the
 * main thread after the call returns, as the real view does.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lifecycle call forwarded by the host; nothing to restore.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Lifecycle call forwarded by the host; nothing to resume.
     */
    public void onResume() {
    }

    /**
     * Lifecycle call forwarded by the host; nothing to pause.
     */
    public void onPause() {
    }

    /**
     * Lifecycle call forwarded by the host; nothing to release.
     */
    public void onDestroy() {
    }

    /**
     * This accepts calls from any thread, unlike the real MapView, which throws
     * IllegalStateException when called off the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
