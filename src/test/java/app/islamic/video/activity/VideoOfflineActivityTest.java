/*
 * Runs the player screens, VideoOfflineActivity and its online subclass, against files in the
 * app's files directory and links the backend serves. play starts whichever class the intent names
 * and returns once it is ready or has finished. The tests then check the reports sent, the error
 * path, the on-screen controls and deletion.
 */
package app.islamic.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import app.islamic.video.Host;
import app.islamic.video.R;

import backend.Backend;

import com.google.android.exoplayer2.Player;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoOfflineActivityTest {
    Backend backend;
    /**
     * The offline player takes a bare name as its link, and the tests create name.mp4 here. Delete
     * removes both name and name.mp4.
     */
    File files = RuntimeEnvironment.getApplication().getFilesDir();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        backend.posts.clear();
    }

    /** Starts the player screen that the intent names, as the system does, and waits for the clip. */
    public static VideoOfflineActivity play(Intent intent) throws Exception {
        // The class comes from the intent's component, so intents that another screen started can
        // be replayed unchanged with the right subclass.
        VideoOfflineActivity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(VideoOfflineActivity.class), intent).setup().get();
        // && binds tighter than ||, so finishing alone ends the wait. Otherwise the player must
        // exist, be ready and have hidden its loading indicator.
        Host.await(() -> activity.isFinishing() || activity.player != null
                && activity.player.getPlaybackState() == Player.STATE_READY && activity.loadingIndicator.getVisibility() == View.GONE);
        return activity;
    }

    static Intent intent(Class<?> activityClass, String link) {
        return new Intent(RuntimeEnvironment.getApplication(), activityClass).putExtra("Name", "clip").putExtra("link", link);
    }

    @Test
    public void playsStoredFileAndReportsTheView() throws Exception {
        // Stores an email as sign1, which the view report must send as its email parameter.
        RuntimeEnvironment.getApplication().getSharedPreferences("hawij_prefs", 0).edit()
                .putString("sign1", "reza@example.com").apply();
        new File(files, "5.mp4").createNewFile();
        VideoOfflineActivity activity = play(intent(VideoOfflineActivity.class, "5"));
        assertFalse(activity.isFinishing());
        assertEquals("clip", Host.text(activity, R.id.textViewzzz));
        Host.await(() -> Host.posted(backend, "vip_change.php", "email=reza%40example.com")
                && Host.posted(backend, "addnews.php", "idb=5", "idzz=2"));
    }

    @Test
    public void backOrDeleteBeforeThePlayerOpensCloses() {
        for (int button : new int[]{R.id.exo_back, R.id.exo_del}) {
            // Built only through resume, skipping visible, with no looper steps. Each button is
            // therefore clicked before the player has had a chance to open.
            VideoOfflineActivity activity = Robolectric.buildActivity(VideoOfflineActivity.class,
                    intent(VideoOfflineActivity.class, "5")).create().start().resume().get();
            activity.findViewById(button).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void missingFileShowsErrorAndCloses() throws Exception {
        // No file 404.mp4 exists, so play returns as soon as the screen finishes.
        VideoOfflineActivity activity = play(intent(VideoOfflineActivity.class, "404"));
        assertTrue(activity.isFinishing());
        assertEquals("خطا در پخش ویدیو", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlinePlayerStreamsTheLink() throws Exception {
        assertFalse(play(intent(VideoOnlineActivity.class, "https://video-api.example/files/3.mp4")).isFinishing());
        // The backend serves no clip for 999, so streaming fails and the screen closes.
        assertTrue(play(intent(VideoOnlineActivity.class, "https://video-api.example/files/999.mp4")).isFinishing());
    }

    @Test
    public void controlsSetOrientationVolumeBrightnessAndPictureInPicture() throws Exception {
        VideoOfflineActivity activity = play(intent(VideoOfflineActivity.class, "none"));
        View settings = activity.findViewById(R.id.card_settings);
        activity.findViewById(R.id.exo_hd).performClick();
        assertEquals(View.VISIBLE, settings.getVisibility());
        activity.findViewById(R.id.exo_hd).performClick();
        assertEquals(View.GONE, settings.getVisibility());

        // Option i must request orientation i and must be the only option drawn with layout_bg;
        // the others use layout_bgc.
        int[] options = {R.id.txtrot1, R.id.txtrot2, R.id.txtrot3};
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_SENSOR, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(options[i]).performClick();
            assertEquals(orientations[i], activity.getRequestedOrientation());
            for (int j = 0; j < 3; j++) {
                assertEquals(i == j ? R.drawable.layout_bg : R.drawable.layout_bgc,
                        shadowOf(activity.findViewById(options[j]).getBackground()).getCreatedFromResId());
            }
        }

        ((SeekBar) activity.findViewById(R.id.volumeSeekBar)).setProgress(9);
        // The seek bar's progress is taken directly as the music stream volume: 9 gives 9.
        assertEquals(9, ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) activity.findViewById(R.id.lightSeekBar)).setProgress(51);
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        activity.findViewById(R.id.exo_pip).performClick();
        assertTrue(activity.isInPictureInPictureMode());
    }

    @Test
    public void deleteRemovesBothFilesAndBackCloses() throws Exception {
        // Both the bare name and the .mp4 file exist, and delete must remove both.
        new File(files, "6").createNewFile();
        new File(files, "6.mp4").createNewFile();
        VideoOfflineActivity activity = play(intent(VideoOfflineActivity.class, "6"));
        activity.findViewById(R.id.exo_del).performClick();
        assertFalse(new File(files, "6").exists() || new File(files, "6.mp4").exists());
        assertEquals("ویدیو با موفقیت حذف شد", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A new file for the second run, since the first delete removed it.
        new File(files, "6.mp4").createNewFile();
        activity = play(intent(VideoOfflineActivity.class, "6"));
        activity.findViewById(R.id.exo_back).performClick();
        assertTrue(activity.isFinishing());
        // The player field stays set after back, and its state must be idle.
        assertEquals(Player.STATE_IDLE, activity.player.getPlaybackState());
    }
}
