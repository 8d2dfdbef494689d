package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Google Cast SDK's Session: a connection to a receiver device.
 */
public abstract class Session {
    private final String sessionId;
    boolean connected;

    Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isConnected() {
        return connected;
    }
}
