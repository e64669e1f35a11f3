// Stand-in for ExoPlayer 2's MappingTrackSelector: holds the tracks the player found, per renderer, and the
// disabled renderers and selection overrides set on it. Every track counts as playable.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {
    private final SparseBooleanArray disabled = new SparseBooleanArray();
    private final SparseArray<SelectionOverride> overrides = new SparseArray<>();
    private MappedTrackInfo info;

    /** Called by the stand-in player when its source is loaded (or, with null, released). */
    public void onTracksLoaded(int[] rendererTypes, TrackGroupArray[] rendererTrackGroups) {
        info = rendererTrackGroups == null ? null : new MappedTrackInfo(rendererTypes, rendererTrackGroups);
    }

    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return info;
    }

    public void setRendererDisabled(int rendererIndex, boolean disabled) {
        this.disabled.put(rendererIndex, disabled);
    }

    public boolean getRendererDisabled(int rendererIndex) {
        return disabled.get(rendererIndex);
    }

    /**
     * The groups argument is ignored, so this override comes back for any TrackGroupArray;
     * ExoPlayer's selector keeps overrides per renderer and per track group array.
     */
    public void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        overrides.put(rendererIndex, override);
    }

    public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        return overrides.get(rendererIndex);
    }

    public static final class MappedTrackInfo {
        public final int length;
        private final int[] types;
        private final TrackGroupArray[] groups;

        MappedTrackInfo(int[] types, TrackGroupArray[] groups) {
            this.types = types;
            this.groups = groups;
            length = groups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return groups[rendererIndex];
        }

        /** 0: no tracks of that type; 2: playable tracks. */
        public int getTrackTypeRendererSupport(int trackType) {
            for (int i = 0; i < length; i++) if (types[i] == trackType && groups[i].length > 0) return 2;
            return 0;
        }

        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            return 8;
        }

        /** 3: the format is handled. */
        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return 3;
        }
    }

    public static final class SelectionOverride {
        public final int groupIndex;
        private final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }

        public boolean containsTrack(int track) {
            for (int t : tracks) if (t == track) return true;
            return false;
        }
    }
}
