// Stand-in for ExoPlayer 2.9 (no served version has this API): no decoding or rendering.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    /**
     * All three arguments are ignored here; ExoPlayer's factory uses them to build sources that
     * read media.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}
