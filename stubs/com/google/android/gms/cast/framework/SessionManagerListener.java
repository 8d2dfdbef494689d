package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Google Cast SDK's SessionManagerListener, under the method names the code
 * overrides: b(s) starting, a(s, id) started, a(s, error) start failed, a(s) ending, d(s, error)
 * ended, b(s, id) resuming, a(s, wasSuspended) resumed, b(s, error) resume failed,
 * c(s, reason) suspended.
 */
public interface SessionManagerListener {
    void b(Session session);
    void a(Session session, String sessionId);
    void a(Session session, int error);
    void a(Session session);
    void d(Session session, int error);
    void b(Session session, String sessionId);
    void a(Session session, boolean wasSuspended);
    void b(Session session, int error);
    void c(Session session, int reason);
}
