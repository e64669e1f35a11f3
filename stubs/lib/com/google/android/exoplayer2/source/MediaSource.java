// Stand-in for ExoPlayer 2's MediaSource. load() is the stand-in's own: it opens the source's URI and returns
// the track groups found there, one TrackGroupArray per renderer (video, audio, text, metadata).
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    TrackGroupArray[] load() throws IOException;
}
