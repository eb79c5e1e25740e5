package com.mitalia.network;

import com.mitalia.webview.PreferencesStore;

/**
 * Setters for ApkDownloader's fields; setListener fills appComponent with the store.
 */
public final class NetworkFieldInjector {
    public static void setListener(ApkDownloader o, PreferencesStore t) {
        o.appComponent = t;
    }

    public static void setRestApi(ApkDownloader o, RestApi t) {
        o.restApi = t;
    }
}
