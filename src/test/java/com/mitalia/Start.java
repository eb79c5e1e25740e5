package com.mitalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.mitalia.bestmodels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as the host: the Application from the
 * manifest, then the launcher activity; prints the page its WebView opened.
 * Run: mvn -q test -Dtest=Start [-DsettingsUrl=http://127.0.0.1:PORT/settings.json]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String settingsUrl = System.getProperty("settingsUrl");
        if (settingsUrl != null) {
            app.getSharedPreferences("MITALIA_SHARED_PREFERENCES_FILE", Context.MODE_PRIVATE).edit()
                    .putString("PREFS_KEY_SETTINGS_URL", settingsUrl).commit();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println(app.getClass().getName() + " started " + launcher.getName()
                + ", which opened " + shadowOf(webView).getLastLoadedUrl());
    }
}
