// Stand-in for ExoPlayer 2's AudioTrack: only its two failure types are named by callers.
package com.google.android.exoplayer2.audio;

public final class AudioTrack {
    public static final class WriteException extends Exception {
    }

    public static final class InitializationException extends Exception {
    }
}
