// Stand-in for ExoPlayer 2's HlsMediaSource: reads the playlist; a master playlist's variants are the video tracks, its
// AUDIO renditions the audio tracks and each SUBTITLES rendition a text group. Segments are not fetched. A media playlist
// with an end (#EXT-X-ENDLIST) lasts the sum of its #EXTINF; a live one or a master playlist has no known duration.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private long durationMs = C.TIME_UNSET;

    /**
     * The handler and listener are ignored, so no load events are sent; ExoPlayer's class reports
     * playlist and segment loads to this listener through the handler.
     */
    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public TrackGroupArray[] load() throws IOException {
        String playlist;
        try (InputStream in = dataSourceFactory.createDataSource().open(new DataSpec(uri))) {
            playlist = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (!playlist.startsWith("#EXTM3U")) throw new IOException("Not an HLS playlist: " + uri);
        List<Format> video = new ArrayList<>(), audio = new ArrayList<>();
        List<TrackGroup> text = new ArrayList<>();
        double seconds = 0;
        for (String line : playlist.split("\r?\n")) {
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                String[] size = String.valueOf(attr(line, "RESOLUTION")).split("x");
                video.add(new Format(null, "video/avc", toInt(attr(line, "BANDWIDTH")), toInt(size[0]),
                        size.length > 1 ? toInt(size[1]) : Format.NO_VALUE, null));
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String type = attr(line, "TYPE");
                Format f = new Format(attr(line, "NAME"), "AUDIO".equals(type) ? "audio/mp4a-latm" : "text/vtt",
                        Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, attr(line, "LANGUAGE"));
                if ("AUDIO".equals(type)) audio.add(f);
                else if ("SUBTITLES".equals(type)) text.add(new TrackGroup(f));
            } else if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            }
        }
        if (playlist.contains("#EXT-X-ENDLIST")) durationMs = Math.round(seconds * 1000);
        if (video.isEmpty()) video.add(new Format(null, "video/avc", Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null));
        return new TrackGroupArray[] {new TrackGroupArray(new TrackGroup(video.toArray(new Format[0]))),
                audio.isEmpty() ? new TrackGroupArray() : new TrackGroupArray(new TrackGroup(audio.toArray(new Format[0]))),
                new TrackGroupArray(text.toArray(new TrackGroup[0])), new TrackGroupArray()};
    }

    @Override
    public long getDurationMs() {
        return durationMs;
    }

    private static String attr(String line, String key) {
        Matcher m = Pattern.compile("[:,]" + key + "=\"?([^\",]*)").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return Format.NO_VALUE;
        }
    }
}
