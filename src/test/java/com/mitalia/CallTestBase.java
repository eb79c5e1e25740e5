/*
 * Base for Robolectric call tests. start() builds and sets up MainActivity and finds its WebView,
 * and page() feeds a JSON message to the AndroidWebRtc bridge. sent() runs queued main-thread
 * tasks to collect the scripts the app evaluates in the page. Scripts of the form name('base64')
 * are decoded to "name json" so tests compare readable text, and toPage builds the expected
 * ApplicationToWebview form. start() must run before any helper that reads activity or webView.
 */
package com.mitalia;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.mitalia.bestmodels.R;
import com.mitalia.signaling.WebRtcJsSignaller;
import com.mitalia.ui.activity.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity and plays the page's side of the AndroidWebRtc bridge. */
public abstract class CallTestBase {
    /**
     * Matches a whole script that calls one function with one single-quoted Base64 argument: group
     * 1 is the function name, group 2 the Base64 text.
     */
    private static final Pattern SCRIPT = Pattern.compile("(\\w+)\\('([A-Za-z0-9+/=]*)'\\);");
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebView webView;

    @Before
    public void allowSounds() { // MediaPlayer.create(context, R.raw.bleep) needs to know the source
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    protected static void grantCamera() { // and microphone
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    protected void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
    }

    /** The page's message (' for ") to WebviewToApplication; returns the scripts sent back. */
    protected List<String> page(String json) {
        // The text goes through json() first, so tests can write single quotes where the page
        // would send double quotes.
        bridge().WebviewToApplication(json(json));
        return sent();
    }

    protected static String json(String text) {
        return text.replace('\'', '"');
    }

    protected WebRtcJsSignaller bridge() {
        return (WebRtcJsSignaller) shadowOf(webView).getJavascriptInterface("AndroidWebRtc");
    }

    /** Runs the due main-thread tasks one by one; returns every script sent to the page since. */
    protected List<String> sent() {
        List<String> scripts = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The check below compares references, not text: a script counts as new whenever the
        // shadow holds a different String object, even one equal in text to the last.
        String last = shadowOf(webView).getLastEvaluatedJavascript();
        // Only one task runs between checks because the shadow keeps just the last evaluated
        // script. Running every task at once would lose all but the final script.
        while (!looper.isIdle()) {
            looper.runOneTask();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != last) {
                scripts.add(decode(script));
                last = script;
            }
        }
        return scripts;
    }

    /** "fn('base64');" becomes "fn json"; other scripts are returned as they are. */
    private static String decode(String script) {
        Matcher call = SCRIPT.matcher(script);
        // A script that does not match the pattern, such as one with several arguments, is
        // returned unchanged.
        return call.matches()
                ? call.group(1) + " " + new String(Base64.getDecoder().decode(call.group(2)))
                : script;
    }

    protected static String toPage(String id) {
        // The decoded form of an ApplicationToWebview call whose JSON holds only the id, e.g.
        // toPage("7") gives ApplicationToWebview {"id":"7"}.
        return "ApplicationToWebview {\"id\":\"" + id + "\"}";
    }

    protected List<String> click(int id) {
        activity.findViewById(id).performClick();
        return sent();
    }

    protected boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
