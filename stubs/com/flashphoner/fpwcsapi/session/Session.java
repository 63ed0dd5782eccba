package com.flashphoner.fpwcsapi.session;

import android.os.Handler;
import android.os.Looper;

import com.flashphoner.fpwcsapi.bean.Connection;

/**
 * Stand-in for the Flashphoner WCS SDK's Session, which can't be had here (no media server).
 * connect() reports onConnected and disconnect() onDisconnection to the listener set with on().
 * Like the real SDK, which reports from its connection thread, the events arrive after the call
 * returns (posted on the main thread).
 */
public class Session {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SessionOptions options;
    private SessionEvent listener;
    private Connection connection;

    public Session(SessionOptions options) {
        this.options = options;
    }

    public void on(SessionEvent listener) {
        this.listener = listener;
    }

    public void connect(final Connection connection) {
        this.connection = connection;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnected(connection);
                }
            }
        });
    }

    public void disconnect() {
        final Connection connection = this.connection;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisconnection(connection);
                }
            }
        });
    }

    public Stream createStream(StreamOptions options) {
        return new Stream(options);
    }
}
