// Stand-in for ExoPlayer 2's DataSource: opens the data a DataSpec names (the stand-in hands back the stream).
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    InputStream open(DataSpec dataSpec) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
