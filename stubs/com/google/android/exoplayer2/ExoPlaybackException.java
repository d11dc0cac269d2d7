// Stand-in for ExoPlayer 2.9 (no served version has this API): no decoding or rendering.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
