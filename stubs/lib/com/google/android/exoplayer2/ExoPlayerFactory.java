// Stand-in for ExoPlayer 2's ExoPlayerFactory: makes the stand-in SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {
    /**
     * Only the track selector is used.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
            LoadControl loadControl, Object drmSessionManager) {
        return new SimpleExoPlayer(trackSelector);
    }
}
