// Stand-in for ExoPlayer 2's SimpleExoPlayer: decodes nothing. prepare() reports buffering, opens the source's URI on a
// background thread and then, on the main looper, reports its tracks and ready, or the source error and idle.
// The position runs with the clock while ready and playing; when it reaches the source's duration (if the source knows
// one) the player reports the end.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA};
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ExoPlayer.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final MappingTrackSelector trackSelector;
    private boolean playWhenReady;
    private int state = ExoPlayer.STATE_IDLE, window, generation;
    private long position, since, duration = C.TIME_UNSET;
    private final Runnable end = () -> {
        seekTo(window, duration);
        setState(ExoPlayer.STATE_ENDED);
    };

    SimpleExoPlayer(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void addListener(ExoPlayer.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignored, as are the two setters below, so no renderer events are ever sent.
     */
    public void setAudioDebugListener(AudioRendererEventListener listener) { }

    public void setVideoDebugListener(VideoRendererEventListener listener) { }

    public void setMetadataOutput(MetadataRenderer.Output output) { }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady == this.playWhenReady) return;
        seekTo(window, getCurrentPosition());
        this.playWhenReady = playWhenReady;
        setState(state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        window = windowIndex;
        position = positionMs;
        since = SystemClock.elapsedRealtime();
        scheduleEnd();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (state == ExoPlayer.STATE_READY && playWhenReady && duration != C.TIME_UNSET)
            handler.postDelayed(end, Math.max(0, duration - getCurrentPosition()));
    }

    /**
     * The resetState argument is ignored here.
     */
    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        if (resetPosition) seekTo(0, 0);
        int run = ++generation;
        trackSelector.onTracksLoaded(null, null);
        setState(ExoPlayer.STATE_BUFFERING);
        post(run, () -> { for (ExoPlayer.EventListener l : listeners) l.onLoadingChanged(true); });
        new Thread(() -> {
            try {
                TrackGroupArray[] groups = source.load();
                long length = source.getDurationMs();
                post(run, () -> loaded(groups, length));
            } catch (IOException | RuntimeException e) {
                post(run, () -> failed(e));
            }
        }, "ExoPlayer stand-in loader").start();
    }

    private void loaded(TrackGroupArray[] groups, long length) {
        duration = length;
        trackSelector.onTracksLoaded(RENDERER_TYPES, groups);
        List<TrackGroup> all = new ArrayList<>();
        for (TrackGroupArray a : groups) for (int i = 0; i < a.length; i++) all.add(a.get(i));
        TrackGroupArray allGroups = new TrackGroupArray(all.toArray(new TrackGroup[0]));
        for (ExoPlayer.EventListener l : listeners) {
            // The selection array is always empty, where ExoPlayer passes the selections it made,
            // and onTimelineChanged and onPositionDiscontinuity are never sent.
            l.onTracksChanged(allGroups, new TrackSelectionArray());
            l.onLoadingChanged(false);
        }
        seekTo(window, position);
        setState(ExoPlayer.STATE_READY);
    }

    private void failed(Exception e) {
        setState(ExoPlayer.STATE_IDLE);
        ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, e);
        post(generation, () -> {
            for (ExoPlayer.EventListener l : listeners) {
                l.onLoadingChanged(false);
                l.onPlayerError(error);
            }
        });
    }

    private void setState(int newState) {
        state = newState;
        boolean play = playWhenReady;
        post(generation, () -> { for (ExoPlayer.EventListener l : listeners) l.onPlayerStateChanged(play, newState); });
        scheduleEnd();
    }

    private void post(int run, Runnable r) {
        handler.post(() -> { if (run == generation) r.run(); });
    }

    public void release() {
        generation++;
        state = ExoPlayer.STATE_IDLE;
        handler.removeCallbacks(end);
        trackSelector.onTracksLoaded(null, null);
    }

    public int getCurrentWindowIndex() {
        return window;
    }

    /**
     * This is true whenever the player is ready, where ExoPlayer asks the current timeline window
     * whether it can seek.
     */
    public boolean isCurrentWindowSeekable() {
        return state == ExoPlayer.STATE_READY;
    }

    public long getCurrentPosition() {
        return position + (state == ExoPlayer.STATE_READY && playWhenReady ? SystemClock.elapsedRealtime() - since : 0);
    }

    public int getPlaybackState() {
        return state;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }
}
