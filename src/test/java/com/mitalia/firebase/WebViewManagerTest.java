/*
 * Robolectric tests that drive MainActivity's WebView through what WebViewManager attaches to it:
 * the token bridge registered under TOKEN_BRIDGE_NAME, the download listener, the WebViewClient's
 * external URL policy, and the WebChromeClient's file chooser and page permission handling, plus
 * teardown on destroy. Every test starts with launch(), which sets up the activity and keeps it
 * and its WebView in fields. Assertions read back what the shadows recorded: the last evaluated
 * script, started activities and requested permissions. Work the app hands to the main thread runs
 * only when a test idles the main looper, so each such step is followed by an idle.
 */
package com.mitalia.firebase;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mitalia.bestmodels.R;
import com.mitalia.network.firebase.MitaLiaFirebaseInstanceIDService;
import com.mitalia.ui.activity.MainActivity;
import com.mitalia.webview.ExternalUrlPolicy;
import com.mitalia.webview.PreferencesStore;
import com.mitalia.webview.WebViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test gets a fresh controller; the destroy test
     * drives this same one through pause, stop and destroy after launch() has set it up.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private MainActivity activity;
    private WebView webView;

    /**
     * Runs the controller's setup() from create through resume, keeps the activity and its
     * R.id.webView, and returns the WebView's shadow, from which the bridge, clients and evaluated
     * scripts are read.
     */
    private ShadowWebView launch() {
        activity = controller.setup().get();
        webView = activity.findViewById(R.id.webView);
        return shadowOf(webView);
    }

    /**
     * Expected token delivery: the callback name called with the current Firebase token and the
     * package name as two quoted strings, so tokenCall("app.onToken") gives app.onToken("<token>",
     * "com.mitalia.bestmodels"); with the real token in place.
     */
    private String tokenCall(String callbackName) {
        return callbackName + "(\"" + FirebaseInstanceId.getInstance().getToken() + "\", \"com.mitalia.bestmodels\");";
    }

    /**
     * Starts the instance-ID service and calls onTokenRefresh directly, then idles the main looper
     * so whatever the refresh sends to the page is evaluated before the caller asserts.
     */
    private void refreshToken() {
        Robolectric.setupService(MitaLiaFirebaseInstanceIDService.class).onTokenRefresh();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pageGetsTheTokenThroughTheBridgeAndARefreshReachesItTheSameWay() throws Exception {
        ShadowWebView shadow = launch();
        FirebaseTokenReceiver bridge = (FirebaseTokenReceiver) shadow.getJavascriptInterface(WebViewManager.TOKEN_BRIDGE_NAME);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(WebViewUtils.getUserAgent(activity)));
        assertTrue(bridge.doesDeviceSupportH264());

        // The delivery is evaluated only after the looper is idled; it is then the last script.
        bridge.getFirebaseToken("app.onToken");
        shadowOf(getMainLooper()).idle();
        assertEquals(tokenCall("app.onToken"), shadow.getLastEvaluatedJavascript());

        // A different script is evaluated first, so the next assertion passes only if the refresh
        // sent a new token call to the callback the page named earlier.
        webView.evaluateJavascript("other()", null);
        refreshToken();
        assertEquals(tokenCall("app.onToken"), shadow.getLastEvaluatedJavascript());

        // Another app, which lacks the app's permission, cannot hand the page a token.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        // The broadcast from the other package's context uses the token action and extra key with
        // the value "forged"; the last script still being the earlier token call shows it was not
        // evaluated.
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.mitalia.FIREBASE_TOKEN_BROADCAST_ACTION")
                .putExtra("com.mitalia.KEY_FIREBASE_TOKEN", "forged"));
        shadowOf(getMainLooper()).idle();
        assertEquals(tokenCall("app.onToken"), shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void tokenGoesOnlyToAFunctionNameFallingBackToTheStoredOne() {
        ShadowWebView shadow = launch();
        // This refresh comes before the page has named a callback and with none stored, so nothing
        // is evaluated.
        refreshToken();
        assertNull("no callback asked for yet", shadow.getLastEvaluatedJavascript());

        FirebaseTokenReceiver bridge = (FirebaseTokenReceiver) shadow.getJavascriptInterface(WebViewManager.TOKEN_BRIDGE_NAME);
        // A script expression rather than a function name is not used as a callback: nothing is
        // evaluated after idling.
        bridge.getFirebaseToken("alert(document.cookie)");
        shadowOf(getMainLooper()).idle();
        assertNull(shadow.getLastEvaluatedJavascript());

        // The name is stored in preferences first, and a second MainActivity is built afterwards
        // so its WebView picks it up; the refresh then reaches site.onToken without any bridge
        // call.
        new PreferencesStore().setCallbackNameJavascript(app, "site.onToken");
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        refreshToken();
        assertEquals(tokenCall("site.onToken"),
                shadowOf((WebView) next.findViewById(R.id.webView)).getLastEvaluatedJavascript());
    }

    /**
     * Robolectric's download cursor lacks the media type column that the real provider fills.
     */
    @Implements(DownloadManager.class)
    public static class ShadowDownloadsWithMediaType extends ShadowDownloadManager {
        /**
         * Returns the media type set on the request with this id, so the completion handling can
         * find "application/pdf" when it builds the intent that opens the file.
         */
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            return shadowOf(getRequest(id)).getMimeType().toString();
        }
    }

    @Test
    @Config(shadows = ShadowDownloadsWithMediaType.class)
    public void pageDownloadGoesToDownloadManagerWithCookiesAndOpensWhenComplete() {
        ShadowWebView shadow = launch();
        // A data: address is not one DownloadManager takes: it is dropped and the app goes on.
        shadow.getDownloadListener().onDownloadStart("data:text/plain;base64,SGk=", "TestAgent/1", "", "text/plain", 2);
        assertNull(ShadowToast.getLatestToast());
        String url = "https://www.demobrand.example/files/terms.pdf";
        // The cookie set for the download address must return as a "cookie" request header, and
        // the listener's user agent as "User-Agent".
        CookieManager.getInstance().setCookie(url, "session=42");
        shadow.getDownloadListener().onDownloadStart(url, "TestAgent/1", "attachment; filename=terms.pdf",
                "application/pdf", 100);
        assertEquals(app.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());

        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // The data: download was never enqueued, so the PDF is request 0, the id the completion
        // broadcast below names.
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        List<Pair<String, String>> headers = shadowOf(request).getRequestHeaders();
        assertTrue(headers.contains(Pair.create("cookie", "session=42")));
        assertTrue(headers.contains(Pair.create("User-Agent", "TestAgent/1")));

        // Only once the request is marked successful does the completion broadcast for id 0 start
        // an ACTION_VIEW intent with the file's media type.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void externalUrlLeavesTheWebViewOnlyWhileThePolicyIsEnabled() {
        launch();
        // A second manager on the launched activity is set up on a separate WebView, so its
        // urlPolicy field can be swapped without touching the activity's own WebView.
        WebViewManager manager = new WebViewManager(activity, false);
        WebView other = new WebView(activity);
        manager.setUpWebView(other);
        String external = "https://elsewhere.example/page";
        // With the policy this manager starts with, an external address is not overridden: the
        // WebView loads it and no activity starts.
        assertFalse(shadowOf(other).getWebViewClient().shouldOverrideUrlLoading(other, external));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With an enabled policy, the site's address still stays (false), while the external one
        // is overridden (true) and opened in a started activity whose data is that address.
        manager.urlPolicy = new ExternalUrlPolicy() {
            @Override
            public boolean isEnabled() {
                return true;
            }
        };
        assertFalse(shadowOf(other).getWebViewClient().shouldOverrideUrlLoading(other, "https://www.sample-site.example/x"));
        assertTrue(shadowOf(other).getWebViewClient().shouldOverrideUrlLoading(other, external));
        assertEquals(Uri.parse(external), shadowOf(activity).getNextStartedActivity().getData());

        // Setting the target to the external host makes the same address count as the site's own,
        // so it loads in the WebView again.
        manager.setTargetUrl("https://elsewhere.example/");
        assertFalse("the debug menu's test site stays in", shadowOf(other).getWebViewClient().shouldOverrideUrlLoading(other, external));
    }

    @Test
    public void chosenFileReachesThePageAndACancelledChoiceGivesNone() {
        launch();
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = received::add;
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
        // createIntent returns the chooser intent, so each result can be sent back to the activity
        // started with it.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return chooser; }
        };
        Uri photo = Uri.parse("content://media/photo/1");

        // Opening the chooser returns true and starts an activity for result with request code 1;
        // the OK result carries the photo as data.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params));
        assertEquals(1, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        // The second round is cancelled with no data; received holds the callback's values in
        // order, so index 0 is the photo array and index 1 is null.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);

        assertArrayEquals(new Uri[]{photo}, received.get(0));
        assertNull(received.get(1));
    }

    @Test
    public void pageCameraRequestIsAnsweredByTheAndroidPermissionResult() {
        launch();
        List<String> answers = new ArrayList<>();
        // Video and audio capture map to the Android permissions CAMERA and RECORD_AUDIO, which
        // the activity is asked for.
        String[] camera = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://www.demobrand.example/"); }
            public String[] getResources() { return camera; }
            public void grant(String[] resources) { answers.add("granted " + resources.length); }
            public void deny() { answers.add("denied"); }
        };
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        int granted = PackageManager.PERMISSION_GRANTED;

        shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Both permissions granted: the page request is granted with both resources, recorded as
        // "granted 2".
        activity.onRequestPermissionsResult(WebViewManager.PAGE_PERMISSION_REQUEST_CODE, permissions, new int[]{granted, granted});
        shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
        // With one permission denied, the whole request is denied, completing the list "granted
        // 2", "denied".
        activity.onRequestPermissionsResult(WebViewManager.PAGE_PERMISSION_REQUEST_CODE, permissions,
                new int[]{granted, PackageManager.PERMISSION_DENIED});

        assertEquals(Arrays.asList("granted 2", "denied"), answers);
    }

    @Test
    public void destroyUnregistersTheBridgeAndDestroysTheWebView() {
        ShadowWebView shadow = launch();
        // After pause, stop and destroy, the WebView was destroyed and no registered broadcast
        // receiver is a FirebaseTokenReceiver any more.
        controller.pause().stop().destroy();
        assertTrue(shadow.wasDestroyCalled());
        shadowOf(app).getRegisteredReceivers().forEach(wrapper ->
                assertFalse(wrapper.broadcastReceiver instanceof FirebaseTokenReceiver));
    }
}
