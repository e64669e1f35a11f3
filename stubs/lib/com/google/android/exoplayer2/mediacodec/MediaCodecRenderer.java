// Stand-in for ExoPlayer 2's MediaCodecRenderer: only its decoder initialisation failure is named by callers.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {
    public static class DecoderInitializationException extends Exception {
        public String decoderName, mimeType;
        public boolean secureDecoderRequired;
    }
}
