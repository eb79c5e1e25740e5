package com.mitalia.firebase;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.mitalia.App;
import com.mitalia.webview.Logger;
import com.mitalia.webview.PreferencesStore;
import com.mitalia.webview.WebViewUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Listens for broadcasts about arrival of a cloud messaging token.
 */
public class FirebaseTokenReceiver extends BroadcastReceiver {

    /**
     * Package-private so FirebaseTokenReceiverInjector can set it. It must be set before any broadcast
     * or JS call arrives.
     */
    PreferencesStore tokenStore;
    private final WebView webView;
    private final Context context;

    private String callbackName = null;

    /**
     * Accepts only dotted JS identifiers, such as "app.onToken", because the name is spliced
     * directly into the script in sendTokenToWebView.
     */
    private static final Pattern CALLBACK_NAME_PATTERN =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    public FirebaseTokenReceiver(Context context,WebView webView){
        // Inject before registering, since onReceive reads tokenStore as soon as a broadcast
        // arrives.
        App.component.inject(this);

        this.context = context;
        this.webView = webView;
        registerTokenReceiver();

    }

    @SuppressWarnings("SpellCheckingInspection")
    @android.webkit.JavascriptInterface
    public boolean doesDeviceSupportH264()
    {
        return WebViewUtils.isH264Supported(context);
    }

    /**
     * javascript interface method, name cannot be modified (@JavascriptInterface)
     * @param callBackMethodName name of the javascript function that receives the token
     */
    @SuppressWarnings("unused")
    @android.webkit.JavascriptInterface //intentional public (javascript interface)
    public void getFirebaseToken(String callBackMethodName) {
        callbackName = callBackMethodName ;   //javascript function to call back with the token
        // Persisted so later broadcasts can reach the page even when the field here is unset.
        tokenStore.setCallbackNameJavascript(context,callBackMethodName); //stored for later token broadcasts
        String token = FirebaseInstanceId.getInstance().getToken();
        // If no token exists yet, nothing is sent now. A later broadcast delivers it.
        if (token != null && token.length()>0)
            sendTokenToWebView(token);
    }

    private void registerTokenReceiver(){
        //register yourself, as a receiver, to listen to broadcasted fcm tokens; only senders that
        //hold the app's signature permission reach it, so no other app can hand the page a token
        this.context.registerReceiver(this, new IntentFilter("com.mitalia.FIREBASE_TOKEN_BROADCAST_ACTION"),
                "com.mitalia.permission.FIREBASE_TOKEN", null);
    }

    private void sendTokenToWebView(final String firebaseToken) {
        if (callbackName == null || callbackName.length()<1) {
            // Falls back to the name persisted by an earlier getFirebaseToken call.
            callbackName = tokenStore.getCallbackNameJavascript(context);
            if (callbackName == null || callbackName.length() < 1) {
                Logger.logError("sendTokenToMobileSite - null check failed for callBackMethodName");
                return;
            }
        }

        if (!CALLBACK_NAME_PATTERN.matcher(callbackName).matches()) {
            Logger.logError("sendTokenToMobileSite - callBackMethodName is not a javascript function name");
            return;
        }

        if (firebaseToken == null || firebaseToken.length() < 1) {
            Logger.logError("sendTokenToMobileSite - firebase token was empty");
            return;
        }

        if (webView == null) {
            Logger.logError("sendTokenToMobileSite - webView was null");
            return;
        }
        @SuppressLint("NewApi") ValueCallback<String> callback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                logReceivedValue(value);
            }

            public void logReceivedValue(String value) {
                Logger.logDebug("Value received from Javascript call: " + value);
            }
        };
        // JSONObject.quote yields an escaped, quoted JS string. For token abc this gives:
        // name("abc", "<fixed string>");
        final String s = callbackName + "(" + JSONObject.quote(firebaseToken) + ", \"com.mitalia.bestmodels\");";
        webView.post(new Runnable() {   //have to only call js in webview, using webview thread.
            @SuppressLint("NewApi")
            @Override
            public void run() {
                webView.evaluateJavascript(s, callback);
            }
        });

    }

    @Override
    public void onReceive(Context context, Intent intent) { //Context not used, no need to store in calling class
        // A missing extra gives a null token, which sendTokenToWebView rejects.
        String firebaseToken = intent.getStringExtra("com.mitalia.KEY_FIREBASE_TOKEN");
        //check whether a callback javascript reference has been set yet;
        //if not, there is nothing to send to the webview
        String jsSetHook = tokenStore.getCallbackNameJavascript(this.context);
        // Skips only when both names are null. An empty stored name passes here and is then
        // rejected inside sendTokenToWebView.
        if (callbackName == null && jsSetHook == null){  //never yet been set
            Logger.logDebug("Firebase token generated automatically, no need to send it, getFirebaseToken has not yet been called");
            return;
        }
        sendTokenToWebView(firebaseToken);
    }

    /**
     * Clean up resources.
     */
    public void unregister() {
        if (context != null) {
            // Call once only. Unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            context.unregisterReceiver(this);
        }
    }
}
