// Stand-in for ExoPlayer 2.9's SimpleExoPlayerView (no served version has this API): a plain
// FrameLayout that holds the player; nothing is drawn.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseController(boolean useController) {
        // There are no on-screen controls to show
    }

    public void setPlayer(SimpleExoPlayer player) {
        // The view only keeps the player here, whereas ExoPlayer's view also binds the player's
        // video output and controls to itself.
        this.player = player;
    }
}
