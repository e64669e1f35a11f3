// Stand-in for the Google Cast framework's CastContext: no Cast device is ever found, so no state changes and no session.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static final CastContext INSTANCE = new CastContext();
    private final SessionManager sessionManager = new SessionManager();

    public static CastContext getSharedInstance(Context context) {
        return INSTANCE;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * The listener is not kept, so it is never called.
     */
    public void addCastStateListener(CastStateListener listener) { }

    public void removeCastStateListener(CastStateListener listener) { }

    public void addAppVisibilityListener(AppVisibilityListener listener) { }

    public void removeAppVisibilityListener(AppVisibilityListener listener) { }
}
