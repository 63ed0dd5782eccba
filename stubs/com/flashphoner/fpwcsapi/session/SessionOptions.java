package com.flashphoner.fpwcsapi.session;

import org.webrtc.SurfaceViewRenderer;

/**
 * Stand-in for the Flashphoner WCS SDK's SessionOptions, which can't be had here: the media
 * server URL and the renderer remote video goes to.
 */
public class SessionOptions {

    private final String urlServer;
    private SurfaceViewRenderer remoteRenderer;

    public SessionOptions(String urlServer) {
        this.urlServer = urlServer;
    }

    public void setRemoteRenderer(SurfaceViewRenderer remoteRenderer) {
        this.remoteRenderer = remoteRenderer;
    }
}
