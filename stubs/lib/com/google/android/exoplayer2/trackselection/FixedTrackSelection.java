// Stand-in for ExoPlayer 2's FixedTrackSelection: its Factory.
package com.google.android.exoplayer2.trackselection;

public final class FixedTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
    }
}
