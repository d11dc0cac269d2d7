/*
 * Taps the first card of tab 0 under different sign-in and coin states. It checks which screen
 * starts, what that screen is passed and how many coins remain. Each test starts from a fresh
 * MainActivity on the first tab, and signIn writes the signed-in flag and coin count straight into
 * preferences.
 */
package app.islamic.video.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import app.islamic.video.Host;
import app.islamic.video.activity.LoginActivity;
import app.islamic.video.activity.MainActivity;
import app.islamic.video.activity.VideoOfflineActivity;
import app.islamic.video.activity.VideoOfflineActivityTest;
import app.islamic.video.activity.VideoOnlineActivity;
import app.islamic.video.fragment.FragmentMainTest;
import app.islamic.video.fragment.Fragment_Main;

import backend.Backend;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {
    MainActivity activity;
    Fragment_Main fragment;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = FragmentMainTest.tab(activity, 0);
        prefs = activity.getSharedPreferences("hawij_prefs", 0);
    }

    void signIn(int coins) {
        prefs.edit().putBoolean("sign0", true).putInt("VIP", coins).apply();
    }

    /**
     * One looper step lets the click's work run. The result is null when the tap opened a dialog
     * instead of a screen.
     */
    Intent tapFirstCard() {
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.await(() -> true);
        return shadowOf(activity).getNextStartedActivity();
    }

    void assertStarted(Class<?> activityClass, Intent intent) {
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void notSignedInRequestsAccess() {
        assertStarted(LoginActivity.class, tapFirstCard());
    }

    @Test
    public void noCoinsRequestsAccess() {
        signIn(0);
        assertStarted(LoginActivity.class, tapFirstCard());
        assertEquals("برای تماشای ویدیو سکه کافی ندارید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localCopyPlaysOfflineForOneCoin() throws Exception {
        signIn(2);
        // A file named after the row's id, 1.mp4, makes the tap play locally without asking, and
        // the link passed is the bare id.
        new File(activity.getFilesDir(), "1.mp4").createNewFile();
        Intent intent = tapFirstCard();
        assertStarted(VideoOfflineActivity.class, intent);
        assertEquals("1", intent.getStringExtra("link"));
        assertEquals(fragment.models.get(0).name, intent.getStringExtra("Name"));
        // Playing costs one coin: 2 becomes 1.
        assertEquals(1, prefs.getInt("VIP", 0));
    }

    void choose(int button) {
        // Without a local copy the tap starts nothing and shows a choice dialog; positive streams
        // and negative downloads.
        assertNull(tapFirstCard());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.await(() -> true);
    }

    @Test
    public void onlineChoiceStreamsForOneCoinAndCountsTheView() throws Exception {
        signIn(2);
        choose(AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertStarted(VideoOnlineActivity.class, intent);
        assertEquals("https://video-api.example/files/1.mp4", intent.getStringExtra("link"));
        assertEquals("1", intent.getStringExtra("id"));
        assertEquals(fragment.models.get(0).name, intent.getStringExtra("Name"));
        assertEquals(1, prefs.getInt("VIP", 0));

        // Backend.start() is called again to reach the backend's posts and video rows, which the
        // player's report changes.
        Backend backend = Backend.start();
        backend.posts.clear();
        // Video rows hold the view count at index 2, as a string.
        int views = Integer.parseInt(backend.videos.get(0)[2]);
        assertFalse(VideoOfflineActivityTest.play(intent).isFinishing());
        // The view report for row 1 must raise its stored count by exactly one.
        Host.await(() -> Host.posted(backend, "addnews.php", "idb=1", "idzz=2")
                && backend.videos.get(0)[2].equals(String.valueOf(views + 1)));
    }

    @Test
    public void downloadChoiceDownloadsThenPlaysOffline() {
        signIn(2);
        choose(AlertDialog.BUTTON_NEGATIVE);
        // The coin is spent when the choice is made, before the download finishes.
        assertEquals(1, prefs.getInt("VIP", 0));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Host.await(() -> !progress.isShowing());
        // 5242880 bytes is 5 × 1024 × 1024, which the dialog shows as 5.00.
        assertEquals("حجم فایل 5.00 مگابایت", shadowOf(progress).getMessage().toString());
        assertEquals("ویدیو با موفقیت دانلود شد", ShadowToast.getTextOfLatestToast());
        assertEquals(5242880, new File(activity.getFilesDir(), "1.mp4").length());
        // Only the .mp4 name remains; no file with the bare id is left beside it.
        assertFalse(new File(activity.getFilesDir(), "1").exists());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertStarted(VideoOfflineActivity.class, intent);
        assertEquals("1", intent.getStringExtra("link"));
    }
}
