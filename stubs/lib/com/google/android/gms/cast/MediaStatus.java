// Stand-in for Google Cast's MediaStatus: the player state constant callers compare with.
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
}
