// Stand-in for ExoPlayer 2's SimpleExoPlayerView: a FrameLayout with a subtitle view and a controller that is shown,
// hidden (after the show timeout, if positive) and told to its listener; media keys play or pause the player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import com.google.android.exoplayer2.SimpleExoPlayer;

public final class SimpleExoPlayerView extends FrameLayout {
    private final SubtitleView subtitleView;
    private final PlaybackControlView controller;
    private final Runnable hide = this::hideController;
    private PlaybackControlView.VisibilityListener visibilityListener;
    private SimpleExoPlayer player;
    private int showTimeoutMs = 5000;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(subtitleView = new SubtitleView(context));
        addView(controller = new PlaybackControlView(context));
        controller.setVisibility(GONE);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setControllerShowTimeoutMs(int timeoutMs) {
        showTimeoutMs = timeoutMs;
    }

    public void showController() {
        setControllerVisibility(VISIBLE);
        removeCallbacks(hide);
        if (showTimeoutMs > 0) postDelayed(hide, showTimeoutMs);
    }

    public void hideController() {
        removeCallbacks(hide);
        setControllerVisibility(GONE);
    }

    private void setControllerVisibility(int visibility) {
        if (controller.getVisibility() == visibility) return;
        controller.setVisibility(visibility);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(visibility);
    }

    /**
     * Only play, pause and play/pause keys are handled; ExoPlayer's view passes keys to its
     * controller, which also handles fast-forward, rewind, next and previous.
     */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        boolean play = key == KeyEvent.KEYCODE_MEDIA_PLAY, pause = key == KeyEvent.KEYCODE_MEDIA_PAUSE;
        if (player == null || !play && !pause && key != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) return false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) player.setPlayWhenReady(play || !pause && !player.getPlayWhenReady());
        return true;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }
}
