// Stand-in for ExoPlayer 2's ExtractorMediaSource: a progressive file; it is opened but not parsed, so it offers one video track.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.IOException;
import java.io.InputStream;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * The extractors factory, handler and listener are ignored here, whereas ExoPlayer's class
     * parses the container with those extractors and reports load errors.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public TrackGroupArray[] load() throws IOException {
        try (InputStream in = dataSourceFactory.createDataSource().open(new DataSpec(uri))) {
            in.read();
        }
        Format video = new Format(null, "video/x-unknown", Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null);
        return new TrackGroupArray[] {new TrackGroupArray(new TrackGroup(video)), new TrackGroupArray(),
                new TrackGroupArray(), new TrackGroupArray()};
    }

    public interface EventListener {
        void onLoadError(IOException error);
    }
}
