package com.flashphoner.fpwcsapi.session;

import com.flashphoner.fpwcsapi.bean.Connection;
import com.flashphoner.fpwcsapi.bean.Data;

/**
 * Stand-in for the Flashphoner WCS SDK's SessionEvent, which can't be had here: the session's
 * listener.
 */
public interface SessionEvent {

    void onAppData(Data data);

    void onConnected(Connection connection);

    void onRegistered(Connection connection);

    void onDisconnection(Connection connection);
}
