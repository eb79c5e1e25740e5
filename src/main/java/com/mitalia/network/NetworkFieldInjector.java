/*
 * Assigns ApkDownloader's package-private dependencies directly; each setter writes one field
 * without checks, so a null is stored as given.
 */
package com.mitalia.network;

import com.mitalia.webview.PreferencesStore;

/**
 * Setters for ApkDownloader's fields; setPreferencesStore fills preferencesStore.
 */
public final class NetworkFieldInjector {
    public static void setPreferencesStore(ApkDownloader o, PreferencesStore t) {
        o.preferencesStore = t;
    }

    public static void setRestApi(ApkDownloader o, RestApi t) {
        o.restApi = t;
    }
}
