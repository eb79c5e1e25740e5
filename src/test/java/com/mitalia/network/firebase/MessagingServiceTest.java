/*
 * The Firebase messaging service turns a push into a notification. Title and text come from the
 * notification payload or the data map, with defaults when neither has them. The tap opens
 * MainActivity carrying the data's url and updateAvailable extras. Nothing is posted while the
 * messenger page is in the foreground unless an update is flagged. The large icon is downloaded
 * from the icon address, with the app icon used when that fails. Messages go straight to
 * onMessageReceived, and posted() reads back what NotificationManager holds.
 */
package com.mitalia.network.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.mitalia.bestmodels.R;
import com.mitalia.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    /**
     * Built per test instance, so each test starts with a fresh service.
     */
    private final MitaLiaFirebaseMessagingService service =
            Robolectric.setupService(MitaLiaFirebaseMessagingService.class);

    private static List<Notification> posted() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
    }

    /**
     * Builds the map from alternating keys and values: data("url", "/x") gives {url=/x}; an odd
     * number of arguments throws on the last key's missing value.
     */
    private static Map<String, String> data(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /**
     * The intent saved in the notification's PendingIntent, which is what a tap starts.
     */
    private static Intent tapOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationMessageIsPostedAndTapOpensMainActivity() {
        service.onMessageReceived(new RemoteMessage(data(), new RemoteMessage.Notification("Hello", "New message")));

        Notification notification = posted().get(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New message", notification.extras.getString(Notification.EXTRA_TEXT));
        // A large icon is set even though the data names no icon address.
        assertNotNull(notification.getLargeIcon());
        Intent tap = tapOf(notification);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertFalse(tap.hasExtra("updateAvailable"));
    }

    @Test
    public void dataMessageWithoutTitleOrBodyGetsDefaultsAndCarriesUrlAndUpdateFlag() {
        // A data-only message with no title or body: the title falls back to app_name and the text
        // to the platform's untitled string.
        service.onMessageReceived(new RemoteMessage(data("url", "/messenger/thread/7"), null));

        Notification notification = posted().get(0);
        assertEquals(service.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(service.getString(android.R.string.untitled), notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapOf(notification);
        assertEquals("/messenger/thread/7", tap.getStringExtra("url"));
        assertFalse(tap.hasExtra("updateAvailable"));

        // The next push replaces the notification, and its tap carries that push's extras.
        service.onMessageReceived(new RemoteMessage(data("url", "/update-info", "updateAvailable", "false"), null));
        tap = tapOf(posted().get(0));
        assertEquals("/update-info", tap.getStringExtra("url"));
        // The flag's presence counts, whatever its value.
        assertTrue(tap.getBooleanExtra("updateAvailable", false));
    }

    @Test
    public void noNotificationInTheForegroundOnTheMessengerPageUnlessAnUpdateIsFlagged() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = controller.get().findViewById(R.id.webView);
        // Reports the messenger page as finished loading in the resumed activity's WebView.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.demobrand.example/aa/mobile/messenger");

        // A chat push is suppressed, while one carrying updateAvailable is posted.
        service.onMessageReceived(new RemoteMessage(data("title", "Chat"), null));
        assertTrue(posted().isEmpty());
        service.onMessageReceived(new RemoteMessage(data("title", "Update", "updateAvailable", "1"), null));
        assertEquals(1, posted().size());

        // Once the activity is paused and stopped, an ordinary push is posted again and the first
        // notification carries its title.
        controller.pause().stop();
        service.onMessageReceived(new RemoteMessage(data("title", "Chat again"), null));
        assertEquals("Chat again", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void iconIsLoadedFromItsUrlOrTheAppIconIsUsedWhenItFails() throws Exception {
        MockWebServer server = new MockWebServer();
        // A 200 by 100 PNG, wider than tall, so it cannot be mistaken for the square app icon.
        Buffer wide = new Buffer();
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", wide.outputStream());
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(wide));
        server.start();
        service.onMessageReceived(new RemoteMessage(data("title", "Pic", "icon", server.url("/icon.png").toString()), null));
        Bitmap icon = largeIconOf(awaitPosted("Pic"));
        assertEquals("/icon.png", server.takeRequest().getPath());
        assertTrue("the wide picture, not the square app icon", icon.getWidth() > icon.getHeight());

        // With the server down the icon fetch fails, and the posted icon is square like the app
        // icon.
        server.shutdown();
        service.onMessageReceived(new RemoteMessage(data("title", "No pic", "icon", server.url("/gone.png").toString()), null));
        Bitmap appIcon = largeIconOf(awaitPosted("No pic"));
        assertEquals(appIcon.getHeight(), appIcon.getWidth());
    }

    private Bitmap largeIconOf(Notification notification) {
        // Loads the notification's large Icon as a drawable and takes its bitmap.
        return ((BitmapDrawable) notification.getLargeIcon().loadDrawable(service)).getBitmap();
    }

    /**
     * The icon is fetched off the main thread, so this polls up to 200 times at 25 ms, about 5
     * seconds, idling the looper until the first notification has the given title. It returns the
     * first notification either way, and throws if none was posted.
     */
    private static Notification awaitPosted(String title) throws InterruptedException {
        for (int i = 0; i < 200 && (posted().isEmpty()
                || !title.equals(posted().get(0).extras.getString(Notification.EXTRA_TITLE))); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        return posted().get(0);
    }
}
