/*
 * Implements every connection state callback with an empty body, so progress, failure and
 * permission notifications passed to it have no effect.
 */
package com.norvidor.client.lifecycle.basic;

import com.norvidor.client.connection.IConnectionStateListener;

/**
 * Procedural Layer: connection state listener that ignores every notification.
 */
public class BasicConnectionStateListener implements IConnectionStateListener {

    /**
     * Holds no state, so any instance behaves like any other.
     */
    public BasicConnectionStateListener() {

    }

    public void signalDisconnectedStatus() {
    }

    public void signalDisconnectingStatus() {
    }

    public void signalConnectedStatus(String user) {
    }

    public void signalConnectingStatus() {

    }

    public void connectionFailed(String message, boolean error_provided) {
    }

    public void permissionFailed(String message) {
    }

}
