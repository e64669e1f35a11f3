// Stand-in for ExoPlayer 2's Format: what is known of one track.
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;
    public final String id, sampleMimeType, language;
    /**
     * The channelCount and sampleRate are always NO_VALUE here.
     */
    public final int bitrate, width, height, channelCount = NO_VALUE, sampleRate = NO_VALUE;

    public Format(String id, String sampleMimeType, int bitrate, int width, int height, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
    }
}
