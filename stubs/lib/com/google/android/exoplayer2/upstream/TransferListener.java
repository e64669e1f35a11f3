// Stand-in for ExoPlayer 2's TransferListener: the type data sources report transfers to (none are reported here).
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
