// Stand-in for ExoPlayer 2's TrackSelection: its Factory is the type track selectors are given.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
