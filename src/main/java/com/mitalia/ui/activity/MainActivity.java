/*
 * Hosts one WebView page and, when asked, an incoming-call screen over it. onCreate injects
 * debugMenu and apkDownloader, reads the launch intent into the videoCall flag, and builds the
 * WebViewManager and ConnectivityReceiver around the WebView. It then creates the call fragment
 * and restores the saved page or loads one built from the intent's url extra. Later intents reload
 * the page, and activity and permission results are routed by request code. As the WebRtcCallback
 * it adds or removes the call fragment, runs posted work on the UI thread, and finishes on release
 * if the screen was locked when a call was answered.
 */
package com.mitalia.ui.activity;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.mitalia.App;
import com.mitalia.bestmodels.R;
import com.mitalia.debugmenu.DebugMenu;
import com.mitalia.firebase.WebViewManager;
import com.mitalia.network.ApkDownloader;
import com.mitalia.network.ConnectivityReceiver;
import com.mitalia.signaling.WebRtcCallback;
import com.mitalia.ui.videocall.VideoCallFragment;
import com.mitalia.webview.AppInfo;
import com.mitalia.webview.WebViewUtils;

import javax.inject.Inject;

import io.fabric.sdk.android.Fabric;

public final class MainActivity extends android.support.v7.app.AppCompatActivity implements WebRtcCallback {

    @Inject
    DebugMenu debugMenu;
    @Inject
    ApkDownloader apkDownloader;

    private VideoCallFragment alarmFragment;
    private WebViewManager webViewManager;
    private ConnectivityReceiver connectivityReceiver;
    private WebView webView;
    /**
     * Set only from the launch intent in onCreate and never cleared; while it is true, neither
     * onCreate nor onNewIntent checks for an update.
     */
    boolean videoCall = false;
    /**
     * Written by answerCall and read by release, which clears it before finishing the activity.
     */
    boolean keyguardLocked = false;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Injection must come first, because debugMenu and apkDownloader are used later in
        // onCreate.
        App.component.inject(this);

        // Crash reporting is switched off whenever AppInfo reports debug enabled, through the
        // disabled flag.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder()
                .disabled(AppInfo.isDebugEnabled()).build()).build());
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);

        WebViewUtils.applyNavigationBarColor(this);

        // Must run before initHelpers, which receives the videoCall flag this call sets as its
        // registerCallback argument.
        handleIntentExtras(getIntent());
        initHelpers(webView, videoCall);
        // The fragment is only created here; it enters the container when showAlarmFragment runs.
        alarmFragment = VideoCallFragment.newInstance(this);
        alarmFragment.attachWebView(webView);
        // Needs webViewManager from initHelpers and the webView found above.
        restoreOrLoadPage(savedState, webViewManager, webView, getIntent());

        initKeyboardListener();

        if (!videoCall) {
            checkUpdateAvailable(getIntent());
        }
        //debug code
        if (AppInfo.isDebugEnabled()) {
            debugMenu.startShakeDetection(this);
        }

    }

    /**
     * A launch from the recent-apps list still carries the old extras, so url and type are dropped
     * first. The page then falls back to the base address, and an old type cannot switch call mode
     * on again.
     */
    private void handleIntentExtras(Intent intent) {
        int intentFlags = intent.getFlags();
        if ((intentFlags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            intent.removeExtra("url");
            intent.removeExtra("type");
        }

        if ("videocall".equals(intent.getStringExtra("type"))) {
            videoCall = true;
            enableLockScreenDisplay();
        }
    }

    public void hideAlarmFragment() {
        if (isAlarmFragmentShown()) {
            // Removal uses commit, so it runs later, unlike the immediate commitNow used when
            // showing.
            getSupportFragmentManager().beginTransaction().remove(alarmFragment).commit();
        }
    }

    /**
     * True when any fragment is in the container, not only alarmFragment.
     */
    private boolean isAlarmFragmentShown() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null;
    }

    public void showAlarmFragment() {

        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isAlarmFragmentShown()) {
            transaction.replace(R.id.fragment_container, alarmFragment);
        } else {
            transaction.add(R.id.fragment_container, alarmFragment);
        }
        // commitNow runs the transaction at once, so answerCall can call showIncomingCall on the
        // fragment right after this returns.
        transaction.commitNow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 goes to webViewManager and code 2 to the debug menu. Code 2 is ignored when data
        // is null.
        if (requestCode == WebViewManager.FILE_CHOOSER_REQUEST_CODE) {
            webViewManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 2 && data != null) {
            // The page is reloaded only when getTestUrl returns non-null after applyTestUrl.
            debugMenu.applyTestUrl(data, webViewManager);
            if (debugMenu.getTestUrl() != null)
                loadPage(debugMenu.getTestUrl());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (!videoCall) {
            checkUpdateAvailable(intent);
        }
        // onCreate sets both fields, so the usual path is the else branch, which loads the new
        // intent's URL into the existing WebView without restoring any state.
        if (webView == null || webViewManager == null) {
            restoreOrLoadPage(null, webViewManager, webView, intent);
        } else {
            webView.loadUrl(buildUrl(intent));
        }
        super.onNewIntent(intent);
        // answerCall reads the caller's name from getIntent(), so it must see this intent.
        setIntent(intent);
    }

    private void checkUpdateAvailable(Intent intent) {
        if (intent.getBooleanExtra("updateAvailable", false)) {
            apkDownloader.downloadApk();
        }
    }

    private void initHelpers(WebView webView, boolean registerCallback) {
        connectivityReceiver = new ConnectivityReceiver(this, webView);
        webViewManager = new WebViewManager(this, registerCallback);
    }

    private void initKeyboardListener() {
        // Each time the keyboard is shown or hidden, the system bars are hidden again.
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this, shown -> WebViewUtils.hideSystemUi(this));
    }

    /**
     * With saved state, the page is restored and not loaded, and the splash is left alone. Without
     * it, the splash is hidden, the WebView is set up and the intent's URL is loaded.
     */
    private void restoreOrLoadPage(Bundle savedState, WebViewManager webViewManager, WebView webView, Intent intent) {
        WebViewUtils.hideSystemUi(this);
        if (savedState != null) {
            webView.restoreState(savedState);
            webViewManager.setUpWebView(webView);
        } else {
            webViewManager.hideSplash(this, true);
            webViewManager.setUpWebView(webView);
            webView.loadUrl(buildUrl(intent));
        }
    }

    /**
     * The url extra is joined to the base address minus its trailing slash, after a fixed
     * /aa/mobile prefix. For example, /profile yields the base then /aa/mobile/profile, while x
     * with no leading slash yields /aa/mobilex. With no extra, the base comes back unchanged.
     */
    private String buildUrl(Intent intent) {
        String newUrl = "https://www.demobrand.example/";
        String passedUrl = intent.getStringExtra("url");
        if (passedUrl != null) {
            passedUrl = "/aa/mobile" + passedUrl;
            newUrl = newUrl.substring(0, newUrl.length() - 1) + passedUrl;
        }
        return newUrl;
    }

    @Override
    protected void onResume() {
        if (AppInfo.isDebugEnabled()) {
            debugMenu.resumeShakeDetection();
        }
        WebViewUtils.hideSystemUi(this);
        super.onResume();
    }

    private void loadPage(String newUrl) {
        // Quietly does nothing if either field is still null.
        if (webView == null || webViewManager == null) {
            return;
        }
        webView.loadUrl(newUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppInfo.isDebugEnabled()) {
            debugMenu.pauseShakeDetection();
        }

    }

    @Override
    protected void onStop() {
        // No null check here: onCreate always sets webViewManager before onStop can run.
        webViewManager.release();
        super.onStop();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
            // The bundle filled here is what onCreate passes to restoreOrLoadPage to restore the
            // page.
            webView.saveState(bundle);
    }

    @Override
    protected void onDestroy() {
        if (webViewManager != null) {
            webViewManager.destroy();
        }
        if (connectivityReceiver != null) {
            connectivityReceiver.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void showCallScreen(boolean show) {
        if (show) {
            showAlarmFragment();
        } else {
            hideAlarmFragment();
        }
    }

    public void answerCall() {

        // The body is posted to the UI thread because it changes orientation and fragments,
        // whatever thread answerCall is called on.
        runOnUiThread(() -> {
            //incoming calls are always in portrait
            MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Records whether the device was locked at answer time, which decides whether release
            // later finishes the activity.
            checkKeyguardLocked();

            String name = null;
            // name stays null when the current intent has no extras, and showIncomingCall then
            // receives null.
            if (getIntent().getExtras() != null) {
                name = getIntent().getExtras().getString("callerName");
            }
            showCallScreen(true);
            alarmFragment.showIncomingCall(name);
        });
    }

    private void checkKeyguardLocked() {
        KeyguardManager kgm = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (kgm != null) {
            keyguardLocked = kgm.inKeyguardRestrictedInputMode();
        } else {
            // A missing keyguard service counts as unlocked.
            keyguardLocked = false;
        }
    }

    @Override
    public void release() {
        // Only a call answered on a locked screen closes the activity. The flag is cleared so that
        // a second release does not finish again.
        if (keyguardLocked) {
            keyguardLocked = false;
            finish();
        }
    }

    private void enableLockScreenDisplay() {
        // setShowWhenLocked and setTurnScreenOn exist only from API 27; the window flags below are
        // added on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    public void post(Runnable runnable) {
        // Lets the WebRtcCallback user run work on the UI thread.
        runOnUiThread(runnable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only VideoCallFragment's request code is routed to the fragment; every other code goes
        // to webViewManager.
        if (requestCode != VideoCallFragment.permissionRequestCode) {
            webViewManager.handlePermissionResult(requestCode, grantResults);
        } else {
            alarmFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
