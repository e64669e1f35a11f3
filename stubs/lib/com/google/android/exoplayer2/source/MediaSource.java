// Stand-in for ExoPlayer 2's MediaSource. load() and getDurationMs() are the stand-in's own: load() opens the source's URI
// and returns the track groups found there, one TrackGroupArray per renderer (video, audio, text, metadata); after it,
// getDurationMs() tells the length found there, or C.TIME_UNSET when the source does not know it.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import java.io.IOException;

public interface MediaSource {
    TrackGroupArray[] load() throws IOException;

    default long getDurationMs() {
        return C.TIME_UNSET;
    }
}
