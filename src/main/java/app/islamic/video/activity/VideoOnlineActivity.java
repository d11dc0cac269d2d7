/*
 * Overrides the two hooks of VideoOfflineActivity, so the inherited player plays the parsed link
 * and reports views under the intent's id string.
 */
package app.islamic.video.activity;

import android.net.Uri;

/**
 * The offline player's screen, playing the "link" extra as a URL instead of a stored file, and
 * reporting the view under its "id" extra.
 */
public class VideoOnlineActivity extends VideoOfflineActivity {
    @Override
    public String videoId() {
        return getIntent().getStringExtra("id");
    }

    @Override
    public Uri videoUri(String link) {
        return Uri.parse(link);
    }
}
