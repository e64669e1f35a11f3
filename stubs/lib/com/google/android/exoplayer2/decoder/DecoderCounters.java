// Stand-in for ExoPlayer 2's DecoderCounters: the type of decoder event arguments.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
