package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * Stand-in for the Google Cast SDK's CastContext: one per process, holding the session manager.
 */
public class CastContext {
    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
