/*
 * Runs MainActivity under Robolectric and checks the URL its WebView is asked to load after a
 * plain launch, a url extra, a new intent, a launch from history, a restore and a debug-menu
 * result. The checks read Robolectric's record of loadUrl and goBack calls through the shadow of
 * R.id.webView, not a rendered page. The shake tests register an accelerometer before launch, then
 * start and resume detection on the activity's debug menu and feed it synthetic x-axis readings.
 */
package com.mitalia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.mitalia.App;
import com.mitalia.GsonModule;
import com.mitalia.RetrofitModule;
import com.mitalia.bestmodels.R;
import com.mitalia.debugmenu.DebugMenuActivity;
import com.mitalia.di.AppComponentImpl;
import com.mitalia.di.network.NetworkModule;
import com.mitalia.di.webrtc.PreferencesModule;
import com.mitalia.webview.PreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The page loaded when no url extra applies, and the base that url extras are joined to.
     */
    private static final String HOME = "https://www.demobrand.example/";

    /**
     * setup() takes the activity through create, start and resume, so whatever it loads during
     * those steps is already recorded when this returns.
     */
    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static ShadowWebView webViewOf(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void launchOpensTheSiteFullScreenAndBackWalksTheHistory() {
        MainActivity activity = launch(new Intent());
        App app = (App) RuntimeEnvironment.getApplication();

        assertEquals(HOME, webViewOf(activity).getLastLoadedUrl());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // One ApkDownloader for App, MainActivity and the debug menu.
        assertSame(app.apkDownloader, activity.apkDownloader);
        assertSame(app.apkDownloader, activity.debugMenu.apkDownloader);

        // With canGoBack forced true, the back key must be consumed and turned into exactly one
        // goBack.
        webViewOf(activity).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, webViewOf(activity).getGoBackInvocations());
    }

    @Test
    public void urlExtraOpensTheMobilePathAndSavedStateIsRestoredInsteadOfLoaded() {
        Intent intent = new Intent().putExtra("url", "/profile/7");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Worked example: the extra "/profile/7" is joined under aa/mobile, giving HOME +
        // "aa/mobile/profile/7".
        assertEquals(HOME + "aa/mobile/profile/7", webViewOf(controller.get()).getLastLoadedUrl());

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, intent).setup(saved).get();
        // The restored activity has the same url extra, yet nothing was passed to loadUrl, so a
        // saved Bundle takes the place of loading.
        assertNull(webViewOf(restored).getLastLoadedUrl());
    }

    @Test
    public void newIntentLoadsItsUrlAndAHistoryLaunchDropsUrlAndType() {
        MainActivity activity = launch(new Intent());
        activity.onNewIntent(new Intent().putExtra("url", "/chat"));
        assertEquals(HOME + "aa/mobile/chat", webViewOf(activity).getLastLoadedUrl());

        // A relaunch flagged as from history ignores the old url and type: HOME loads and
        // videoCall stays false.
        Intent fromHistory = new Intent().putExtra("url", "/old").putExtra("type", "videocall")
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        MainActivity relaunched = launch(fromHistory);
        assertEquals(HOME, webViewOf(relaunched).getLastLoadedUrl());
        assertFalse(relaunched.videoCall);
        // This reads the test's own Intent object, so the activity must remove "type" from the
        // intent it was started with.
        assertFalse(fromHistory.hasExtra("type"));
    }

    @Test
    public void componentBuilderRequiresItsThreeModules() {
        PreferencesModule webRtc = new PreferencesModule(new PreferencesStore());
        RetrofitModule baseUrl = new RetrofitModule(HOME);
        NetworkModule network = new NetworkModule(RuntimeEnvironment.getApplication());
        // Each failing builder lacks one of the preferences, Retrofit and network modules. The
        // third also sets a GsonModule, which does not make up for the missing network module, and
        // the last build succeeds without any GsonModule.
        assertBuildFails(AppComponentImpl.builder().setRetrofitModule(baseUrl).setNetworkModule(network));
        assertBuildFails(AppComponentImpl.builder().setPreferencesModule(webRtc).setNetworkModule(network));
        assertBuildFails(AppComponentImpl.builder().setPreferencesModule(webRtc).setRetrofitModule(baseUrl)
                .setGsonModule(new GsonModule()));
        AppComponentImpl.builder().setPreferencesModule(webRtc).setRetrofitModule(baseUrl).setNetworkModule(network).build();
    }

    /**
     * fail throws AssertionError, which the IllegalStateException catch does not trap, so a build
     * that succeeds fails the test.
     */
    private static void assertBuildFails(AppComponentImpl.ComponentBuilder builder) {
        try {
            builder.build();
            fail("built without a required module");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void shakingOpensTheDebugMenuWhoseSavedUrlIsLoaded() {
        MainActivity activity = launchShakeDetecting();

        // Five readings alternating between 30 and 0 on the x axis count as one shake, which
        // starts DebugMenuActivity for a result.
        jolt(30f, 0f, 30f, 0f, 30f);
        Intent menu = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DebugMenuActivity.class.getName(), menu.getComponent().getClassName());

        // The menu is built from the intent MainActivity started and saved unedited, and its
        // result goes back through receiveResult. The expected URL is what that saved menu
        // returns.
        DebugMenuActivity debug = Robolectric.buildActivity(DebugMenuActivity.class, menu).setup().get();
        debug.findViewById(R.id.btnSave).performClick();
        shadowOf(activity).receiveResult(menu, Activity.RESULT_OK, shadowOf(debug).getResultIntent());
        assertEquals("https://www.site.example/", webViewOf(activity).getLastLoadedUrl());
    }

    @Test
    public void shakeNeedsThreeJoltsWithinHalfASecondAndThenRestsThreeSeconds() throws Exception {
        MainActivity activity = launchShakeDetecting();

        jolt(30f, 0f, 30f);
        Thread.sleep(600); // the detector reads the wall clock
        // After 600 ms, longer than the half-second window, the three earlier readings no longer
        // count, so two new ones open nothing.
        jolt(0f, 30f);
        assertNull("a jolt past the window starts over", shadowOf(activity).getNextStartedActivityForResult());

        jolt(0f, 30f, 0f, 30f, 0f, 30f);
        assertNotEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        // Right after a shake, detection rests, and two more readings open nothing.
        jolt(0f, 30f);
        assertNull("locked after a shake", shadowOf(activity).getNextStartedActivityForResult());

        // The rest ends by main-looper time, so idleFor ends it without real waiting; two readings
        // then reopen the menu.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        jolt(0f, 30f);
        assertNotEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    private static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    private static MainActivity launchShakeDetecting() {
        // The accelerometer is added before detection starts so the debug menu has a sensor to
        // listen to.
        shadowOf(sensorManager()).addSensor(ACCELEROMETER);
        MainActivity activity = launch(new Intent());
        activity.debugMenu.startShakeDetection(activity);
        activity.debugMenu.resumeShakeDetection();
        return activity;
    }

    private static SensorManager sensorManager() {
        return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    }

    /**
     * Each value becomes one event with that x and zero y and z, sent straight to every registered
     * listener.
     */
    private static void jolt(float... xs) {
        for (float x : xs) {
            shadowOf(sensorManager()).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(ACCELEROMETER, new float[]{x, 0f, 0f}).build());
        }
    }

    @Test
    public void keyboardShownHidesTheSystemUiAgain() {
        MainActivity activity = launch(new Intent());
        View decor = activity.getWindow().getDecorView();
        // The flags are cleared first so the check proves the layout listener sets FULLSCREEN
        // again.
        decor.setSystemUiVisibility(0);

        // Laying the decor view out 2000 pixels taller and then dispatching a global layout is how
        // this test models the keyboard appearing.
        decor.layout(0, 0, decor.getWidth(), decor.getHeight() + 2000);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
    }
}
