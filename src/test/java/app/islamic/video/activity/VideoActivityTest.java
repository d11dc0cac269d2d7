/*
 * Exercises VideoActivity, the detail screen of one row. The intent carries the row's fields plus
 * kind, and the tests check the texts shown and the view report. They also check how download,
 * play, share and delete depend on storage permission, the network and whether the clip file
 * exists. saveClip creates an empty file at the path the screen checks, which counts as already
 * downloaded.
 */
package app.islamic.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import app.islamic.video.Host;
import app.islamic.video.R;

import backend.Backend;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    static final String LINK = "https://video-api.example/files/4.mp4";
    Backend backend;
    /**
     * The local copy of row 4 in external storage, named after the ID extra that open always
     * sends.
     */
    File clip = new File(Environment.getExternalStorageDirectory(), "Kalemeh/4.mp4");

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        backend.posts.clear();
    }

    /**
     * Every intent carries row 4; only kind, link and the storage grant differ between tests.
     * setup runs the screen through resume before returning.
     */
    VideoActivity open(int kind, String link, boolean storage) {
        if (storage) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("ID", 4).putExtra("Name", "clip four").putExtra("Artist", "Zahra Moradi").putExtra("Model", 2)
                .putExtra("Link", link).putExtra("Img", "https://video-api.example/files/4.png")
                .putExtra("NamesAlbum", "Album 2").putExtra("Date", "1402/05/14").putExtra("View", 40).putExtra("kind", kind);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    void saveClip() throws Exception {
        clip.getParentFile().mkdirs();
        clip.createNewFile();
    }

    @Test
    public void showsTheRowAndReportsTheView() {
        VideoActivity activity = open(2, LINK, false);
        assertEquals("clip four", Host.text(activity, R.id.textView));
        assertEquals("40", Host.text(activity, R.id.view_1));
        assertEquals("1402/05/14", Host.text(activity, R.id.view_3));
        assertEquals("Zahra Moradi", Host.text(activity, R.id.tozih));
        // Waits until the cover image loads and both reports arrive. Kind 2 must report idzz=3,
        // and the next check confirms idzz=2 was not sent for it.
        Host.await(() -> ((ImageView) activity.findViewById(R.id.image)).getDrawable() != null
                && Host.posted(backend, "addnews.php", "idb=4", "idzz=3") && Host.posted(backend, "vip_change.php", "email=4"));
        assertFalse(Host.posted(backend, "addnews.php", "idb=4", "idzz=2"));
        // Opening with kind 0 instead must report idzz=2.
        open(0, LINK, false);
        Host.await(() -> Host.posted(backend, "addnews.php", "idb=4", "idzz=2"));
    }

    @Test
    public void downloadAsksForStorageThenNetwork() throws Exception {
        VideoActivity activity = open(0, LINK, false);
        activity.findViewById(R.id.down).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A second screen with storage granted. The saved network info is put back after the
        // offline check so the next click sees a network.
        activity = open(0, LINK, true);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.down).performClick();
        assertEquals("لطفا ارتباط اینترنتی خود را بررسی کنید", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        saveClip();
        activity.findViewById(R.id.down).performClick();
        assertEquals("فایل قبلا دانلود شده است", ShadowToast.getTextOfLatestToast());
        // No dialog at all means the existing file stopped the download before its progress dialog
        // opened.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadSavesTheClipAndPlaysIt() throws Exception {
        VideoActivity activity = open(0, LINK, true);
        activity.findViewById(R.id.down).performClick();
        // Read right after the click, while the download's progress dialog is the latest one
        // shown.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Host.await(() -> !progress.isShowing());
        assertEquals(44000, clip.length());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deletez).getVisibility());
        // After a download the screen starts the player itself, passing the saved file as a file
        // URI.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(clip).toString(), player.getStringExtra("link"));
        assertFalse(VideoOfflineActivityTest.play(player).isFinishing());
    }

    @Test
    public void failedOrCancelledDownloadLeavesNoFile() throws Exception {
        // The backend serves nothing for 999, so the download fails after its dialog opens.
        VideoActivity activity = open(0, "https://video-api.example/files/999.mp4", true);
        activity.findViewById(R.id.down).performClick();
        Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("دانلود با اشکال مواجه شد!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(clip.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.deletez).getVisibility());

        VideoActivity cancelled = open(0, LINK, true);
        cancelled.findViewById(R.id.down).performClick();
        // spin, not await, holds the main looper still, so nothing the task posts to the main
        // thread runs before the cancel click. The file existing shows the write has begun.
        Host.spin(() -> clip.exists());
        cancelled.downloadTask.progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        Host.await(() -> cancelled.downloadTask.isCancelled());
        assertFalse(clip.exists());
        assertTrue(cancelled.isFinishing());

        // Cancelled while the server has not answered yet, before the file is opened
        VideoActivity early = open(0, LINK, true);
        // Holding the backend's monitor keeps the server from answering. The spin below confirms
        // this by finding the task's thread inside getResponseCode.
        synchronized (backend) {
            early.findViewById(R.id.down).performClick();
            Host.spin(() -> Thread.getAllStackTraces().values().stream().map(Arrays::toString)
                    .anyMatch(stack -> stack.contains("DownloadTask") && stack.contains("getResponseCode")));
            early.downloadTask.progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
            Host.await(() -> early.downloadTask.isCancelled());
            // Cancelling must release the wake lock even though the blocked request has not
            // returned.
            assertFalse(early.downloadTask.wakeLock.isHeld());
        }
        // Once the monitor is released the request returns, and the finished task must still leave
        // no file.
        Host.await(() -> early.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(clip.exists());
    }

    @Test
    public void playCardPlaysTheDownloadedClipElseStreams() throws Exception {
        VideoActivity activity = open(0, LINK, true);
        // Without a local copy the play card passes the remote link through unchanged.
        activity.findViewById(R.id.clip_card).performClick();
        assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getStringExtra("link"));
        saveClip();
        activity.findViewById(R.id.clip_card).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(clip).toString(), player.getStringExtra("link"));
        assertFalse(VideoOfflineActivityTest.play(player).isFinishing());
    }

    @Test
    public void shareSendsTheDownloadedClip() throws Exception {
        VideoActivity activity = open(0, LINK, true);
        // Share refuses until a local copy exists.
        activity.findViewById(R.id.share).performClick();
        assertEquals("برای اشتراک گذاری ویدیو ابتدا ان را دانلود نمایید", ShadowToast.getTextOfLatestToast());
        saveClip();
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, whose stream is a content URI from the app's
        // file provider rather than a file URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        assertEquals("com.kalemeh.tab.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void deleteRemovesTheClipAndBackCloses() throws Exception {
        // Saved before open, so the delete button must already show when the screen starts.
        saveClip();
        VideoActivity activity = open(0, LINK, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deletez).getVisibility());
        activity.findViewById(R.id.deletez).performClick();
        assertFalse(clip.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.deletez).getVisibility());
        activity.findViewById(R.id.backz).performClick();
        assertTrue(activity.isFinishing());
    }
}
