// Stand-in for ExoPlayer 2's BandwidthMeter: the type an adaptive track selection is given.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
