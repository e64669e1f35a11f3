// Stand-in for ExoPlayer 2's MediaCodecUtil: only its decoder query failure is named by callers.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {
    public static class DecoderQueryException extends Exception {
    }
}
