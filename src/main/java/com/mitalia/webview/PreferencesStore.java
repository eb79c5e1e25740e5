/*
 * Keeps small pieces of app state in one private SharedPreferences file, under fixed keys, through
 * typed getters and setters that take the Context on every call. Readers log an error and return
 * their default when the context is null, while writers need a non-null context. Writes use
 * apply(), so the new value is visible in memory at once and reaches disk in the background.
 */
package com.mitalia.webview;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesStore {
    /**
     * Every key lives in this single file, which is always opened in MODE_PRIVATE.
     */
    private static final String MITALIA_SHARED_PREFERENCES_FILE = "MITALIA_SHARED_PREFERENCES_FILE";
    
    private final static String PREFS_KEY_NETWORK_STATE = "PREFS_KEY_NETWORK_STATE";
    private final static String PREFS_KEY_CURRENT_PATH = "PREFS_KEY_CURRENT_PATH";
    private final static String PREFS_KEY_CALLBACK_NAME_JAVASCRIPT = "PREFS_KEY_CALLBACK_NAME_JAVASCRIPT";
    private final static String PREFS_KEY_SETTINGS_URL = "PREFS_KEY_SETTINGS_URL";
    private final static String DEFAULT_SETTINGS_URL = "https://static.cdn.example/app-android/site/settings.json";

    /**
     * Where ApkDownloader fetches settings.json; a run may point it elsewhere through this key.
     */
    public String getSettingsUrl(Context context) {
        return getSharedPreferencesString(context, PREFS_KEY_SETTINGS_URL, DEFAULT_SETTINGS_URL);
    }
    public String getCallbackNameJavascript(Context context) {
        // Returns null until a value has been written.
        return getSharedPreferencesString(context, PREFS_KEY_CALLBACK_NAME_JAVASCRIPT, null);
    }
    public void setCallbackNameJavascript(Context context, String callbackNameJavascript) {
        putSharedPreferencesString(context, PREFS_KEY_CALLBACK_NAME_JAVASCRIPT, callbackNameJavascript);
    }

    public boolean getNetworkState(Context context) {
        // Reads as true until the state is first written.
        return getSharedPreferencesBoolean(context, PREFS_KEY_NETWORK_STATE, true);
    }
    public void setNetworkState(Context context, boolean state) {
        putSharedPreferencesBoolean(context, PREFS_KEY_NETWORK_STATE, state);
    }

    public String getCurrentPath(Context context) {
        return getSharedPreferencesString(context, PREFS_KEY_CURRENT_PATH, null);
    }
    public void setCurrentPath(Context context, String currentPath) {
        putSharedPreferencesString(context, PREFS_KEY_CURRENT_PATH, currentPath);
    }

    /**
     * Unlike the getters, the writers have no null check, so a null context throws a
     * NullPointerException here.
     */
    private void putSharedPreferencesString(Context context, String tag, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(MITALIA_SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(tag, value);
        // apply() updates the in-memory preferences right away, so a getter called just after sees
        // the new value even before the disk write ends.
        editor.apply();
    }

    private void putSharedPreferencesBoolean(Context context, String tag, boolean value) {
        SharedPreferences sharedPref = context.getSharedPreferences(MITALIA_SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(tag, value);
        editor.apply();
    }

    /**
     * For a null context the default comes back after Logger.logError, which also reports to
     * Crashlytics.
     */
    private String getSharedPreferencesString(Context context,String tag, String defaultVal) {
        if (context == null) {
            Logger.logError("getSharedPreferencesString - context was null");
            return defaultVal;
        }
        SharedPreferences sharedPref = context
                .getSharedPreferences(MITALIA_SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);

        return sharedPref.getString(tag, defaultVal);
    }

    private boolean getSharedPreferencesBoolean(Context context, String tag, boolean defaultVal) {
        if (context == null) {
            Logger.logError("getSharedPreferencesBoolean - context was null");
            return defaultVal;
        }
        SharedPreferences sharedPref = context
                .getSharedPreferences(MITALIA_SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);

        return sharedPref.getBoolean(tag, defaultVal);
    }

}
