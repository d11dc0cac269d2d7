// Stand-in for ExoPlayer 2.9 (no served version has this API): no decoding or rendering.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        /**
         * The bandwidth meter is ignored here, whereas ExoPlayer's factory uses it to pick tracks
         * by measured bandwidth.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
