// Stand-in for ExoPlayer 2's TrackSelectionArray: the type of onTracksChanged's second argument.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
