/*
 * Immutable one-flag event: true when the phone has lost its network, false otherwise.
 */
package com.dralanix.xdsplugin.event;

/**
 * Posted by MainActivity when the phone network changes.
 */
public class NetworkEvent {
    private final boolean disconnected;

    public NetworkEvent(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public boolean isDisconnected() {
        return disconnected;
    }
}
