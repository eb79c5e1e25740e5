/*
 * Wraps Android logging and Crashlytics. Messages reach logcat only when AppInfo.isDebugEnabled()
 * returns true, while logError and logThrowable report to Crashlytics whatever that flag says.
 */
package com.mitalia.webview;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public final class Logger {
    private static final String TAG = "MitaLiaAndroid";

    public static void logDebug(String log) {
        if (log == null) {
            log = "log: log input was null";
        }
        if (AppInfo.isDebugEnabled()) {
            Log.d(TAG, log);
        }
    }

    public static void logError(String log) {
        // The exception is created before the null substitution, so Crashlytics receives the raw
        // text, which may be null.
        logThrowable(new RuntimeException(log));
        if (log == null) {
            log = "logError: log input was null";
        }
        if (AppInfo.isDebugEnabled()) {
            Log.e(TAG, log);
        }
    }

    public static void logErrorMessage(String log) {
        if (log == null) {
            log = "logError: log input was null";
        }
        if (AppInfo.isDebugEnabled()) {
            Log.e(TAG, log);
        }
    }

    public static void logThrowable(Throwable t) {
        // Runs before the null check, so even a null throwable is passed to Crashlytics; the null
        // notice then goes to logcat with the debug flag off.
        Crashlytics.logException(t);
        if (t == null) {
            Log.d(TAG, "log(Throwable t) - throwable was null");
            return;
        }
        if (AppInfo.isDebugEnabled()) {
            Log.d(TAG, "Throwable - " + TAG, t);
        }
    }

    /**
     * Logs in 1000-character chunks whatever the debug flag says: 2500 characters gives loopTimes
     * 2 and chunks 0–1000, 1000–2000 and 2000–end, while exactly 2000 ends with an empty chunk.
     * The message must not be null.
     */
    public static void logLongMessage(String message, String tag) {
        int loopTimes;
        loopTimes = message.length() / 1000;
        for (int i = 0; i <= loopTimes; i++) {
            int max = 1000 * (i + 1);
            if (max >= message.length()) {
                Log.d(TAG, tag + message.substring(1000 * i));
            } else {
                Log.d(TAG, tag + message.substring(1000 * i, max));
            }
        }
    }
}
