// Stand-in for ExoPlayer 2's MetadataRenderer: its Output listener.
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {
    public interface Output {
        void onMetadata(Metadata metadata);
    }
}
