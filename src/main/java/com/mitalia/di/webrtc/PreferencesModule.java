/*
 * Holds the PreferencesStore passed at construction and exposes it package-privately, where
 * PreferencesProvider reads it for injection.
 */
package com.mitalia.di.webrtc;

import com.mitalia.webview.PreferencesStore;

public class PreferencesModule {

    private final PreferencesStore source;

    public PreferencesModule(PreferencesStore source) {
        this.source = source;
    }

    PreferencesStore getSource() {
        return source;
    }
}
