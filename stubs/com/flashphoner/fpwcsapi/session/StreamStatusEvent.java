package com.flashphoner.fpwcsapi.session;

import com.flashphoner.fpwcsapi.bean.StreamStatus;

/**
 * Stand-in for the Flashphoner WCS SDK's StreamStatusEvent, which can't be had here: the stream's
 * listener.
 */
public interface StreamStatusEvent {

    void onStreamStatus(Stream stream, StreamStatus streamStatus);
}
