package app.islamic.video.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.islamic.video.Host;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    Activity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    String sizeText(int contentLength) {
        Downloader downloader = new Downloader(activity, "7", "clip");
        downloader.progressDialog.show();
        downloader.contentLength = contentLength;
        downloader.onProgressUpdate(new Integer[]{10});
        downloader.contentLength = 1;
        downloader.onProgressUpdate(new Integer[]{20});
        assertFalse(downloader.progressDialog.isIndeterminate());
        assertEquals(20, downloader.progressDialog.getProgress());
        return shadowOf(downloader.progressDialog).getMessage().toString();
    }

    @Test
    public void sizeTextTakesLargestUnitAboveOneOnce() {
        assertEquals("حجم فایل 1024.00 بایت", sizeText(1024));
        assertEquals("حجم فایل 1.50 کیلوبایت", sizeText(1536));
        assertEquals("حجم فایل 1024.00 کیلوبایت", sizeText(1048576));
        assertEquals("حجم فایل 5.00 مگابایت", sizeText(5242880));
        assertEquals("حجم فایل 1.50 گیگابایت", sizeText(1610612736));
    }

    @Test
    public void failedDownloadLeavesNoFile() {
        for (String url : new String[]{"https://video-api.example/files/999.mp4", "not a url"}) {
            Downloader downloader = new Downloader(activity, "7", "clip");
            downloader.execute(new String[]{url});
            Host.await(() -> downloader.getStatus() == AsyncTask.Status.FINISHED);
            assertEquals("دانلود با اشکال مواجه شد", ShadowToast.getTextOfLatestToast());
            assertFalse(downloader.partFile.exists() || downloader.videoFile.exists());
            assertFalse(downloader.progressDialog.isShowing());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelStopsAndRemovesPartialFile() throws Exception {
        Downloader downloader = new Downloader(activity, "1", "clip");
        downloader.execute(new String[]{"https://video-api.example/files/1.mp4"});
        Host.spin(() -> downloader.partFile.exists());
        downloader.progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        Host.await(() -> downloader.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(downloader.partFile.exists() || downloader.videoFile.exists());
        assertFalse(downloader.progressDialog.isShowing());
        assertFalse(downloader.wakeLock.isHeld());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
