// Stand-in for the Google Cast framework's SessionManager: with no Cast device there is never a current session.
package com.google.android.gms.cast.framework;

public class SessionManager {
    public CastSession getCurrentCastSession() {
        return null;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) { }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) { }
}
