/*
 * Turns incoming FCM messages that carry a notification payload into local notifications. These
 * reuse the payload's title and body, show the body in big-text style and use the launcher icon as
 * the large icon. All three branches build the same notification and differ in what a tap opens
 * and in the channel's display name. On API 26 and above each branch creates the channel
 * "my_channel_id" and tags the notification with it just before posting. Below that it calls
 * setDefaults(0) instead. Every post goes through the single notificationId field, so the shared
 * ID decides whether notifications stack or replace each other.
 */
package app.islamic.video.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.islamic.video.R;
import app.islamic.video.activity.VideoNotifActivity;
import app.islamic.video.activity.ZiroActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

/**
 * Shows at most one notification per message. A non-empty "link" opens the URL, a non-empty
 * "video" opens VideoNotifActivity, and empty data opens ZiroActivity. Nothing is shown when
 * getNotification() returns null.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Nothing in this class changes this value. Every notify call uses it, so each new message
     * replaces the notification already shown instead of adding a second one.
     */
    public int notificationId = 1;

    @Override
    public void onNewToken(String token) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Build a notification from the incoming message
        if (remoteMessage.getNotification() != null) {
            // A message whose data is non-empty but has neither a non-empty "link" nor a non-empty
            // "video" falls through both inner branches and posts nothing.
            if (remoteMessage.getData().size() > 0) {
                // Using Notification with Extra Data
                if (remoteMessage.getData().get("link") != null && !remoteMessage.getData().get("link").isEmpty()) {
                    // Custom Notification with BigText and Link
                    String title = remoteMessage.getNotification().getTitle();
                    String body = remoteMessage.getNotification().getBody();
                    String link = remoteMessage.getData().get("link");
                    NotificationManager notificationManager = (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(body);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
                        notificationIntent.setData(Uri.parse(link));
                        // The request code is 0 and no flags are set, so a PendingIntent for the
                        // same URL is reused as it is. A different URL differs in its data, which
                        // takes part in PendingIntent matching, so it gets its own.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                        // The ID is the same in all three branches, while the display name
                        // differs. Re-creating an existing channel updates its name, so the name
                        // the user sees follows the branch used most recently.
                        NotificationChannel notificationChannel = new NotificationChannel("my_channel_id",
                                "Sample Channel Notification Link", NotificationManager.IMPORTANCE_HIGH);
                        // The builder gets no channel in its constructor, so setChannelId is what
                        // ties the notification to the channel on API 26 and above.
                        Notification notification = new NotificationCompat.Builder(this)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setSmallIcon(R.drawable.ic_notifications)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                                .setChannelId("my_channel_id")
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setStyle(bigTextStyle)
                                .build();
                        if (notificationManager != null) {
                            // The channel must exist before notify on API 26 and above, because a
                            // notification posted to an unknown channel is not displayed.
                            notificationManager.createNotificationChannel(notificationChannel);
                            notificationManager.notify(notificationId, notification);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
                        Notification notification = new NotificationCompat.Builder(this)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setSmallIcon(R.drawable.ic_notifications)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setStyle(bigTextStyle)
                                .setDefaults(0)
                                .build();
                        if (notificationManager != null) {
                            notificationManager.notify(notificationId, notification);
                        }
                    }

                } else if (remoteMessage.getData().get("video") != null && !remoteMessage.getData().get("video").isEmpty()) {
                    // CUSTOM NOTIFICATION FOR VIDEO
                    String title = remoteMessage.getNotification().getTitle();
                    String body = remoteMessage.getNotification().getBody();
                    String video = remoteMessage.getData().get("video");
                    NotificationManager notificationManager = (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(body);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = new Intent(getApplicationContext(), VideoNotifActivity.class);
                        // These extras use the same "Name" and "link" keys that Downloader passes
                        // to VideoOfflineActivity.
                        intent.putExtra("Name", title);
                        intent.putExtra("link", video);
                        // If VideoNotifActivity is already on top, it gets the intent through
                        // onNewIntent instead of being stacked again. If it is lower in the task,
                        // the activities above it are cleared.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent pendingIntent = PendingIntent
                                .getActivity(getApplicationContext(), new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationChannel notificationChannel = new NotificationChannel("my_channel_id",
                                "Sample Channel Notification Video", NotificationManager.IMPORTANCE_HIGH);
                        Notification notification = new NotificationCompat.Builder(this)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setSmallIcon(R.drawable.ic_notifications)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                                .setChannelId("my_channel_id")
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setStyle(bigTextStyle)
                                .build();
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(notificationChannel);
                            notificationManager.notify(notificationId, notification);
                        }

                    } else {
                        // Builds the same tap target as the branch above, without a channel.
                        Intent intent = new Intent(getApplicationContext(), VideoNotifActivity.class);
                        intent.putExtra("Name", title);
                        intent.putExtra("link", video);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent pendingIntent = PendingIntent
                                .getActivity(getApplicationContext(), new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification notification = new NotificationCompat.Builder(this)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setSmallIcon(R.drawable.ic_notifications)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setStyle(bigTextStyle)
                                .setDefaults(0)
                                .build();
                        if (notificationManager != null) {
                            notificationManager.notify(notificationId, notification);
                        }
                    }
                }
            } else {
                // Normal notification without Extra Data
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();
                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(body);
                // Create an Intent for the activity you want to start
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent resultIntent = new Intent(this, ZiroActivity.class);
                    // Create the TaskStackBuilder and add the intent, which inflates the back stack
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addNextIntent(resultIntent);
                    // Get the PendingIntent containing the entire back stack
                    PendingIntent pendingIntent =
                            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Same channel ID as the other branches, with its own display name.
                    NotificationChannel notificationChannel = new NotificationChannel("my_channel_id", "NEW Notification",
                            NotificationManager.IMPORTANCE_HIGH);
                    Notification notification = new NotificationCompat.Builder(this)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setSmallIcon(R.drawable.ic_notifications)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                            .setChannelId("my_channel_id")
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setStyle(bigTextStyle)
                            .build();
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                        notificationManager.notify(notificationId, notification);
                    }
                } else {
                    // Create an Intent for the activity you want to start
                    Intent resultIntent = new Intent(this, ZiroActivity.class);
                    // Create the TaskStackBuilder and add the intent, which inflates the back stack
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    // This stack holds only ZiroActivity, as in the branch above; below API 26 the
                    // notification has no channel and relies on setDefaults(0).
                    stackBuilder.addNextIntent(resultIntent);
                    // Get the PendingIntent containing the entire back stack
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification notification = new NotificationCompat.Builder(this)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setSmallIcon(R.drawable.ic_notifications)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                            .setAutoCancel(true)
                            .setContentIntent(resultPendingIntent)
                            .setStyle(bigTextStyle)
                            .setDefaults(0)
                            .build();

                    // The same ID as every other branch, so this replaces whichever notification
                    // this service posted last.
                    if (notificationManager != null) {
                        notificationManager.notify(notificationId, notification);
                    }
                }
            }
        }
    }
}
