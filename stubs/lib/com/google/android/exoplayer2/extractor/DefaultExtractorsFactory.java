// Stand-in for ExoPlayer 2's DefaultExtractorsFactory: no container is parsed here.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
