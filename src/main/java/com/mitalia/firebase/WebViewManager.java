package com.mitalia.firebase;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitalia.App;
import com.mitalia.ui.activity.MainActivity;
import com.mitalia.webview.ExternalUrlPolicy;
import com.mitalia.webview.Logger;
import com.mitalia.webview.PreferencesStore;
import com.mitalia.webview.UrlPolicy;
import com.mitalia.webview.WebViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins MainActivity's WebView to the app's native parts.
 * <ul>
 * <li>setUpWebView: JavaScript and DOM storage, the app's user agent, the token bridge
 * (FirebaseTokenReceiver, under the JavaScript name {@link #TOKEN_BRIDGE_NAME}), DownloadHandler
 * as the download listener, and the clients below.</li>
 * <li>Each finished page: its path is kept in the page tracker (MitaLiaFirebaseMessagingService
 * reads it), the splash goes, and with registerCallback MainActivity.answerCall() rings once.</li>
 * <li>A URL the UrlPolicy calls external opens outside the app while the policy is enabled.</li>
 * <li>The page's file chooser starts an activity for result with request code 1; onActivityResult
 * hands the chosen file, or none, to the page.</li>
 * <li>The page's camera and microphone request asks Android, and handlePermissionResult grants or
 * denies the page's request by the answer.</li>
 * <li>hideSplash(activity, true): the window background (the launch splash) goes once the page
 * shows. release(): the cookies are written to disk when the activity stops. destroy(): the token
 * bridge is unregistered and the WebView destroyed. setTargetUrl: the debug menu's test site,
 * whose host is never treated as external; MainActivity loads it.</li>
 * </ul>
 */
public class WebViewManager {

    public static final String TOKEN_BRIDGE_NAME = "AndroidFirebase";
    public static final int FILE_CHOOSER_REQUEST_CODE = 1;
    static final int PAGE_PERMISSION_REQUEST_CODE = 3;

    /**
     * Set by WebViewManagerInjector.
     */
    PreferencesStore pageTracker;
    UrlPolicy urlPolicy = new ExternalUrlPolicy();

    private final MainActivity activity;
    private boolean callbackPending;
    private Activity splashActivity;
    private String targetHost;
    private WebView webView;
    private FirebaseTokenReceiver tokenReceiver;
    private ValueCallback<Uri[]> filePathCallback;
    private PermissionRequest pendingPermissionRequest;

    /**
     * @param registerCallback true when MainActivity was opened for an incoming video call:
     *                         answerCall() is called back once the call page has loaded
     */
    public WebViewManager(MainActivity activity, boolean registerCallback) {
        App.component.inject(this);
        this.activity = activity;
        this.callbackPending = registerCallback;
    }

    public void setUpWebView(WebView webView) {
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + WebViewUtils.getUserAgent(activity));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openExternally(Uri.parse(url));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageFinished(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                return showFileChooser(callback, params);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                requestPagePermissions(request);
            }
        });
        webView.setDownloadListener(new DownloadHandler(activity));
        tokenReceiver = new FirebaseTokenReceiver(activity, webView);
        webView.addJavascriptInterface(tokenReceiver, TOKEN_BRIDGE_NAME);
    }

    private boolean openExternally(Uri uri) {
        boolean isTarget = targetHost != null && targetHost.equals(uri.getHost());
        if (!urlPolicy.isEnabled() || isTarget || !urlPolicy.isExternalUrl(uri)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Logger.logThrowable(e);
        }
        return true;
    }

    private void pageFinished(String url) {
        pageTracker.setCurrentPath(activity, Uri.parse(url).getLastPathSegment());
        if (splashActivity != null) {
            splashActivity.getWindow().setBackgroundDrawable(null);
            splashActivity = null;
        }
        if (callbackPending) {
            callbackPending = false;
            activity.answerCall();
        }
    }

    private boolean showFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Logger.logThrowable(e);
            filePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        Uri[] chosen = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            chosen = new Uri[]{data.getData()};
        }
        filePathCallback.onReceiveValue(chosen);
        filePathCallback = null;
    }

    private void requestPagePermissions(PermissionRequest request) {
        List<String> permissions = new ArrayList<>();
        for (String resource : request.getResources()) {
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        pendingPermissionRequest = request;
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]),
                PAGE_PERMISSION_REQUEST_CODE);
    }

    public void handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode != PAGE_PERMISSION_REQUEST_CODE || pendingPermissionRequest == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
        } else {
            pendingPermissionRequest.deny();
        }
        pendingPermissionRequest = null;
    }

    public void hideSplash(Activity activity, boolean hide) {
        splashActivity = hide ? activity : null;
    }

    public void setTargetUrl(String url) {
        targetHost = url == null ? null : Uri.parse(url).getHost();
    }

    public void release() {
        CookieManager.getInstance().flush();
    }

    public void destroy() {
        if (tokenReceiver != null) {
            tokenReceiver.unregister();
        }
        if (webView != null) {
            webView.destroy();
        }
    }
}
