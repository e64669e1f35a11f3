// Stand-in for ExoPlayer 2's Cue: one subtitle cue.
package com.google.android.exoplayer2.text;

public class Cue {
}
