/*
 * Writes the given PreferencesStore into the messaging service's package-private field, which
 * shouldShowNotification later reads.
 */
package com.mitalia.network.firebase;

import com.mitalia.webview.PreferencesStore;

public final class MitaLiaFirebaseMessagingServiceInjector {

    public static void setPreferencesStore(MitaLiaFirebaseMessagingService o, PreferencesStore t) {
        o.preferencesStore = t;
    }
}
