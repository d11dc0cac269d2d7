// Stand-in for AVLoadingIndicatorView (not served): a plain view whose show and hide change its
// visibility; no animation is drawn.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFC107);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Hides at once here, whereas the library can delay hiding so the indicator stays up for a
     * minimum time.
     */
    public void hide() {
        setVisibility(GONE);
    }
}
