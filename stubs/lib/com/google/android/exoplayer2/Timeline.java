// Stand-in for ExoPlayer 2's Timeline: the type of onTimelineChanged's argument.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
