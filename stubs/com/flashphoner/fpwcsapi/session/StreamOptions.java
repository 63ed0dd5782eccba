package com.flashphoner.fpwcsapi.session;

/**
 * Stand-in for the Flashphoner WCS SDK's StreamOptions, which can't be had here: the name (here
 * the RTSP URL) of the stream to play.
 */
public class StreamOptions {

    private final String name;

    public StreamOptions(String name) {
        this.name = name;
    }
}
