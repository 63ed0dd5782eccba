package com.flashphoner.fpwcsapi.session;

import android.os.Handler;
import android.os.Looper;

import com.flashphoner.fpwcsapi.bean.StreamStatus;

/**
 * Stand-in for the Flashphoner WCS SDK's Stream, which can't be had here (no media server). play()
 * reports PLAYING and stop() reports STOPPED to the listener set with on(). Like the real SDK,
 * which reports from its connection thread, the status arrives after the call returns (posted on
 * the main thread). No video is received.
 */
public class Stream {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StreamOptions options;
    private StreamStatusEvent listener;

    Stream(StreamOptions options) {
        this.options = options;
    }

    public void on(StreamStatusEvent listener) {
        this.listener = listener;
    }

    public void play() {
        report(StreamStatus.PLAYING);
    }

    public void stop() {
        report(StreamStatus.STOPPED);
    }

    private void report(final StreamStatus newStatus) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStreamStatus(Stream.this, newStatus);
                }
            }
        });
    }
}
