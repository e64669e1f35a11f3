// Stand-in for ExoPlayer 2's DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends MappingTrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) { }
}
