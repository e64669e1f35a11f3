// Stand-in for ExoPlayer 2's SubtitleView: takes the cues it is given (nothing is drawn).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;
import com.google.android.exoplayer2.text.Cue;
import java.util.List;

public final class SubtitleView extends View {
    public SubtitleView(Context context) {
        super(context);
    }

    /**
     * Cues are dropped; ExoPlayer draws them.
     */
    public void onCues(List<Cue> cues) { }
}
