// Stand-in for ExoPlayer 2.9 (no served version has this API): no decoding or rendering.
package com.google.android.exoplayer2.upstream;

public interface LoadErrorHandlingPolicy {
}
