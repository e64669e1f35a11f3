// Stand-in for the Google Cast framework's RemoteMediaClient: keeps the item it is told to load and tells its listeners.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;

    public int getPlayerState() {
        return MediaStatus.PLAYER_STATE_IDLE;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void load(MediaInfo info) {
        load(info, true, 0);
    }

    /**
     * Autoplay and position are ignored and listeners are told at once; the Cast client sends the
     * item to a receiver.
     */
    public void load(MediaInfo info, boolean autoplay, long position) {
        mediaInfo = info;
        for (Listener l : new ArrayList<>(listeners)) l.onStatusUpdated();
    }

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();
    }
}
