package com.tonyodev.fetch2;

/**
 * Stand-in for the Fetch2 download manager's Download, which can't be had here: one download in
 * progress, handed to the FetchListener callbacks.
 */
public class Download {

    final Request request;
    /** Bytes written so far. */
    volatile long downloaded;
    /** Size announced by the server, or -1 if unknown. */
    volatile long total = -1;

    Download(Request request) {
        this.request = request;
    }

    @Override
    public String toString() {
        return "Download(url=" + request.url + ", file=" + request.file + ", downloaded=" + downloaded + ", total=" + total + ")";
    }
}
