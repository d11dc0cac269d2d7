package app.islamic.video.activity;

/**
 * Opened from a notification without extra data: the app's main screen.
 */
public class ZiroActivity extends MainActivity {
}
