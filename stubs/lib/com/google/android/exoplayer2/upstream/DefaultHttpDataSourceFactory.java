// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory: data sources that open a URL with the given user agent.
package com.google.android.exoplayer2.upstream;

import java.net.URL;
import java.net.URLConnection;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;

    /**
     * The listener is ignored; ExoPlayer reports transfers to it.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return spec -> {
            URLConnection connection = new URL(spec.uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            return connection.getInputStream();
        };
    }
}
