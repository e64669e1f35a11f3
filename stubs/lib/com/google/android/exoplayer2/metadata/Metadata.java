// Stand-in for ExoPlayer 2's Metadata: the type of onMetadata's argument.
package com.google.android.exoplayer2.metadata;

public final class Metadata {
}
