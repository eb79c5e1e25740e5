/*
 * Turns incoming Firebase Cloud Messaging messages into system tray notifications or, for data
 * messages of type videocall, straight into MainActivity. onMessageReceived takes title and body
 * from the notification payload or the data map, falling back to the app name and an untitled
 * string; data messages may also carry icon, url and updateAvailable. sendNotification builds the
 * tap intent, then either posts at once with the app icon or first downloads the given icon on an
 * io thread and posts on the main thread, with the default icon on failure. postNotification
 * creates the channels on API 26+ before each post.
 */
package com.mitalia.network.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.mitalia.App;
import com.mitalia.bestmodels.R;
import com.mitalia.ui.activity.MainActivity;
import com.mitalia.webview.Logger;
import com.mitalia.webview.PreferencesStore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Service which handles new incoming messages for non-data notifications and received data messages.
 */
public class MitaLiaFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Filled at the start of each onMessageReceived call; shouldShowNotification reads the current
     * path from it.
     */
    PreferencesStore preferencesStore;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */

    /*
     * # Incoming message types
     *  - Notification: title and body are taken from the notification payload
     *  - Data: title, body, icon and url are taken from the data map and a notification
     *    is shown in the system tray
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Injection happens on every message, before shouldShowNotification reads
        // preferencesStore.
        App.component.inject(this);
        // Defaults that stay in place when the payload lacks a title or a body.
        String title = getString(R.string.app_name);
        String body = getString(android.R.string.untitled);

        if (remoteMessage == null) {
            Logger.logError("RemoteMessage was null");
            return;
        }

        // A notification payload takes precedence: the data map is then never read, and no icon,
        // url or update flag is passed, so a tap opens MainActivity with a null url.
        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getTitle() != null) {
                title = remoteMessage.getNotification().getTitle();
            } else {
                Logger.logError("Notification type push notification title was null");
            }
            if (remoteMessage.getNotification().getBody() != null) {
                body = remoteMessage.getNotification().getBody();
            } else {
                Logger.logError("Notification type push notification body was null");
            }

            // Notification-type messages skip shouldShowNotification and are always posted.
            sendNotification(title, body, null, null, false);

        } else {
            Map<String, String> data = remoteMessage.getData();

            for (Map.Entry<String, String> entry : data.entrySet()) {
                Logger.logDebug("MitaLiaFirebaseMessagingService.onMessageReceived: Key:" + entry.getKey() + ", Value: " + entry.getValue());
            }

            if (data == null) {
                Logger.logError("Push notification data was null");
                return;
            }
            if (data.get("title") != null) {
                title = data.get("title");
            } else {
                Logger.logError("Push notification title was null");
            }
            if (data.get("body") != null) {
                body = data.get("body");
            } else {
                Logger.logError("Push notification body was null");
            }

            String icon = null;
            if (data.get("icon") != null) {
                icon = data.get("icon");
            }

            String url = null;
            if (data.get("url") != null) {
                url = data.get("url");
            }

            boolean updateAvailable = false;
            // The mere presence of the key sets the flag; any value, even "false", counts.
            if (data.get("updateAvailable") != null) {
                updateAvailable = true;
            }


            // Video calls are handled before the visibility check, so the call page opens whatever
            // screen the app is showing, and nothing reaches the tray.
            if ("videocall".equals(data.get("type"))) {

                if (url != null) {
                    if (title == null) {
                        Logger.logError("Video call Caller Name was null");
                    }
                    // No notification is shown for video calls
                    showVideoCallPage(title, url);
                } else {
                    Logger.logError("Video call url was null, not showing incoming call page");
                }

                return;
            }


            if (shouldShowNotification(updateAvailable)) {
                sendNotification(title, body, icon, url, updateAvailable);
            }


        }
    }

    /**
     * True when there is no current activity, when the saved current path is missing or is
     * anything but "messenger", or when an update is available. Example: app open on "messenger"
     * without the update key gives false and the notification is dropped; the same message with
     * updateAvailable gives true.
     */
    private boolean shouldShowNotification(boolean updateAvailable) {
        return (!App.Companion.hasCurrentActivity() ||
                (preferencesStore.getCurrentPath(this) == null
                        || (!preferencesStore.getCurrentPath(this).equals("messenger"))
                        || updateAvailable));
    }

    private void sendNotification(String title, String body, String iconUrl, String url, boolean updateAvailable) {

        // Posts from here always use the default channel id.
        final String channelId = getString(R.string.default_notification_channel_id);
        // Decoded up front so that the error path of the icon download still has a large icon.
        final Bitmap defaultBmp = loadAppIcon();
        final PendingIntent pendingIntent = createContentIntent(url, updateAvailable);
        // A fixed id of 0 means each new notification replaces the one still in the tray.
        final int notificationId = 0;

        // Without an icon url the notification is posted synchronously with the launcher bitmap.
        if (iconUrl == null) {
            postNotification(title, body, defaultBmp, pendingIntent, channelId, notificationId);
            return;
        }
        //Some url was specified, so we will try to load it and show it in the notification
        Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return fetchIcon();
            }

            public Bitmap fetchIcon() throws Exception {
                return loadIconBitmap(iconUrl);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        //We got the icon downloaded, so we'll use it
                        postNotification(title, body, bitmap, pendingIntent, channelId, notificationId);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Downloading icon failed, so we'll use the default
                        postNotification(title, body, defaultBmp, pendingIntent, channelId, notificationId);
                        // Logged after posting, so a logging problem cannot keep the fallback
                        // notification from showing.
                        Logger.logThrowable(throwable);

                    }
                });
    }

    /**
     * submit(100, 100) asks for a 100 by 100 bitmap and get() blocks until it is ready, which is
     * why it runs only on the io scheduler; load failures surface as ExecutionException and reach
     * the error consumer.
     */
    private Bitmap loadIconBitmap(String iconUrl) throws ExecutionException, InterruptedException {
        return Glide.with(this)
                .asBitmap()
                .load(iconUrl)
                .submit(100, 100)
                .get();
    }

    /**
     * Returns without posting if the system service is missing; the channels are created before
     * building because on API 26+ a notification on a channel that does not exist is not shown.
     */
    private void postNotification(String title, String body, Bitmap bmp, PendingIntent pendingIntent, String channelId, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Logger.logError("showNotification: notificationManager was null. Not showing notification");
            return;
        }
        // Repeating this on every post is harmless, since creating a channel whose id already
        // exists keeps the user's settings for it.
        createNotificationChannels(notificationManager);
        // setAutoCancel removes the notification when tapped, BigTextStyle lets a long body expand
        // past one line, and DEFAULT_ALL asks for the default sound, vibration and lights.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher_mono)
                .setContentTitle(title)
                .setLargeIcon(bmp)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent);

        // Priority is raised only for the video call channel id, which is what controls heads-up
        // display below API 26, where channels do not exist.
        applyChannelPriority(builder, channelId);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * The url extra is always added, even when null, while updateAvailable is added only when
     * true, so MainActivity finds it absent otherwise.
     */
    private PendingIntent createContentIntent(String url, boolean updateAvailable) {
        Intent intent = new Intent(this, MainActivity.class);
        // With SINGLE_TOP, a MainActivity already on top of the task gets the intent through
        // onNewIntent instead of a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", url);
        if (updateAvailable) {
            intent.putExtra("updateAvailable", updateAvailable);
        }
        // One-shot: this pending intent can be sent only once. UPDATE_CURRENT replaces the extras
        // of one an earlier notification still holds, so the tap opens this message's url.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The full-colour launcher icon serves as the large icon; the small icon uses the mono
     * variant.
     */
    private Bitmap loadAppIcon() {
        return BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
    }

    /**
     * Two channels: the default one at default importance and the video call one at high
     * importance, both with vibration.
     */
    private void createNotificationChannels(NotificationManager notificationManager) {
        String defaultChannelId = getString(R.string.default_notification_channel_id);
        String defaultChannelName = getString(R.string.default_notification_channel_name);
        String defaultChannelDescription = getString(R.string.default_notification_channel_description);

        String videoCallChannelId = getString(R.string.video_call_notification_channel_id);
        String videoCallChannelName = getString(R.string.video_call_notification_channel_name);
        String videoCallChannelDescription = getString(R.string.video_call_notification_channel_description);
        // NotificationChannels are required for API 26+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(defaultChannelId, defaultChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(defaultChannelDescription);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);

            NotificationChannel videoCallChannel = new NotificationChannel(videoCallChannelId, videoCallChannelName, NotificationManager.IMPORTANCE_HIGH);
            videoCallChannel.setDescription(videoCallChannelDescription);
            videoCallChannel.enableVibration(true);
            notificationManager.createNotificationChannel(videoCallChannel);
        }
    }

    private void applyChannelPriority(NotificationCompat.Builder builder, String channelId) {
        String videoCallChannelId = getString(R.string.video_call_notification_channel_id);
        if (videoCallChannelId.equals(channelId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPriority(NotificationManager.IMPORTANCE_HIGH);
            } else {
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
        }
    }

    private void showVideoCallPage(String callerName, String url) {
        // MainActivity reads these extras, shows over the lock screen and rings once the page loads.
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is required because the activity is started from a Service, which has no task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", "videocall");
        intent.putExtra("url", url);
        intent.putExtra("callerName", callerName);
        startActivity(intent);
    }

}
