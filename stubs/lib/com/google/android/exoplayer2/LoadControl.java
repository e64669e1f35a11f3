// Stand-in for ExoPlayer 2's LoadControl: the type a player is given; nothing is buffered here.
package com.google.android.exoplayer2;

public interface LoadControl {
}
