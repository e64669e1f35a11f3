// Stand-in for the Google Cast framework's CastSession: a session with its remote media client.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient client = new RemoteMediaClient();

    public RemoteMediaClient getRemoteMediaClient() {
        return client;
    }
}
