package app.islamic.video.activity;

/**
 * Opened from a video notification with "Name" and "link": plays the link online.
 */
public class VideoNotifActivity extends VideoOnlineActivity {
}
