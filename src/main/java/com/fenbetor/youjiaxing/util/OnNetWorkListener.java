package com.fenbetor.youjiaxing.util;

/**
 * Told by ConnectivityReceiver when the network comes up or goes away.
 */
public interface OnNetWorkListener {

    /**
     * Neither method carries details; listeners read the connection state themselves if needed.
     */
    void connect();

    void disconnect();
}
