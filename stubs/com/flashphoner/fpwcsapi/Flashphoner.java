package com.flashphoner.fpwcsapi;

import android.content.Context;

import com.flashphoner.fpwcsapi.session.Session;
import com.flashphoner.fpwcsapi.session.SessionOptions;

/**
 * Stand-in for the Flashphoner WCS SDK's entry point, which can't be had here (no media server,
 * no native WebRTC). Creates stand-in sessions that report their events without a server.
 */
public class Flashphoner {

    /**
     * Nothing to set up: there is no native WebRTC library to load.
     */
    public static void init(Context context) {
    }

    public static Session createSession(SessionOptions options) {
        return new Session(options);
    }
}
