// Stand-in for ExoPlayer 2's DefaultDataSourceFactory: http(s) through the HTTP factory, any other URI through the content resolver.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DataSource.Factory httpFactory;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener<? super DataSource> listener) {
        this(context, listener, new DefaultHttpDataSourceFactory(userAgent, listener));
    }

    /**
     * The listener is ignored, so no transfer is reported to it, unlike ExoPlayer.
     */
    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener,
            DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.httpFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return spec -> spec.uri.getScheme() != null && spec.uri.getScheme().startsWith("http")
                ? httpFactory.createDataSource().open(spec)
                : context.getContentResolver().openInputStream(spec.uri);
    }
}
