package app.islamic.video.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.islamic.video.activity.VideoNotifActivity;
import app.islamic.video.activity.VideoOfflineActivityTest;
import app.islamic.video.activity.ZiroActivity;

import backend.Backend;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    NotificationManager manager =
            (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    /** An incoming message as the library builds it from the push's bundle. */
    static RemoteMessage message(boolean notification, String... data) {
        Bundle bundle = new Bundle();
        if (notification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "title");
            bundle.putString("gcm.n.body", "body");
        }
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    Intent receive(RemoteMessage message) {
        service.onMessageReceived(message);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("my_channel_id", notification.getChannelId());
        assertEquals("title", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("body", notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void linkMessageOpensTheLink() {
        Intent intent = receive(message(true, "link", "https://example.org/page"));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/page", intent.getDataString());
    }

    @Test
    public void videoMessageOpensTheOnlinePlayer() throws Exception {
        Backend.start();
        Intent intent = receive(message(true, "video", "https://video-api.example/files/3.mp4"));
        assertEquals(VideoNotifActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("title", intent.getStringExtra("Name"));
        assertFalse(VideoOfflineActivityTest.play(intent).isFinishing());
    }

    @Test
    public void plainMessageOpensTheMainScreen() throws Exception {
        Backend.start();
        Intent intent = receive(message(true));
        assertEquals(ZiroActivity.class.getName(), intent.getComponent().getClassName());
        ZiroActivity activity = Robolectric.buildActivity(ZiroActivity.class, intent).setup().get();
        assertEquals(8, activity.viewPager.getAdapter().getCount());
    }

    @Test
    public void nothingIsShownWithoutNotificationOrUsableData() {
        service.onNewToken("token");
        service.onMessageReceived(message(true, "link", "", "video", ""));
        service.onMessageReceived(message(true, "other", "x"));
        service.onMessageReceived(message(false, "link", "https://example.org/page"));
        assertEquals(0, shadowOf(manager).size());
    }
}
