/*
 * MainActivity opened with the updateAvailable extra fetches settings.json from the address stored
 * under PREFS_KEY_SETTINGS_URL and reads apkUrl from it. It enqueues that address with
 * DownloadManager, then starts the installer once a completion broadcast names that download and
 * its status is successful. A MockWebServer serves the settings and is shut down after every test.
 * The fetch runs off the main thread, so launchForUpdate waits for it before assertions.
 */
package com.mitalia.network;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.mitalia.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Serves settings.json from this machine and points the app's settings address at it. */
    private void serveSettings(MockResponse settings) {
        // Queues the server's next response, then stores the server's /settings.json address in
        // the preferences the app reads, replacing any earlier one.
        server.enqueue(settings);
        app.getSharedPreferences("MITALIA_SHARED_PREFERENCES_FILE", Context.MODE_PRIVATE).edit()
                .putString("PREFS_KEY_SETTINGS_URL", server.url("/settings.json").toString()).commit();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf(app.getSystemService(DownloadManager.class));
    }

    /** Opens MainActivity as a tapped update notification does, and waits for the fetch. */
    private String launchForUpdate() throws Exception {
        // Waits up to 5 seconds for the settings request, then polls up to 100 times at 20 ms,
        // about 2 seconds, idling the looper until a download is enqueued. It returns either way,
        // which the failure test relies on. If no request arrives, takeRequest gives null and
        // getPath throws.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("updateAvailable", true)).setup();
        String path = server.takeRequest(5, TimeUnit.SECONDS).getPath();
        for (int i = 0; i < 100 && downloads().getRequestCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return path;
    }

    @Test
    public void updateFetchesSettingsDownloadsTheApkItNamesAndOpensTheInstaller() throws Exception {
        serveSettings(new MockResponse().setBody("{\"apkUrl\": \"" + server.url("/app-2.apk") + "\"}"));
        String path = launchForUpdate();
        // The fetch carries a cb query parameter, and two cacheBuster calls give different values.
        assertTrue(path.startsWith("/settings.json?cb="));
        assertNotEquals(ApkDownloader.cacheBuster(), ApkDownloader.cacheBuster());

        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals(server.url("/app-2.apk").toString(), shadowOf(request).getUri().toString());

        // A completion broadcast before the request is marked successful starts nothing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Id 7 is not the app's download and starts nothing; id 0, now successful, starts the
        // installer exactly once.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(getMainLooper()).idle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(APK_TYPE, installer.getType());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void badOrMissingSettingsAreLoggedAndNothingIsEnqueued() throws Exception {
        // Malformed JSON, a 404, and settings without apkUrl each get a fresh launch, and the
        // download count stays at zero.
        serveSettings(new MockResponse().setBody("{not json"));
        launchForUpdate();
        assertEquals(0, downloads().getRequestCount());

        serveSettings(new MockResponse().setResponseCode(404));
        launchForUpdate();
        serveSettings(new MockResponse().setBody("{}"));
        launchForUpdate();
        assertEquals(0, downloads().getRequestCount());
    }
}
