// Stand-in for ExoPlayer 2's PlaybackControlView: the controller area of the player view, and its visibility listener.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class PlaybackControlView extends FrameLayout {
    public PlaybackControlView(Context context) {
        super(context);
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
