/*
 * Writes a PreferencesStore into a FirebaseTokenReceiver's package-private tokenStore field from
 * outside the receiver.
 */
package com.mitalia.firebase;

import com.mitalia.webview.PreferencesStore;

/**
 * Sets injected fields for {@link FirebaseTokenReceiver}.
 */
public final class FirebaseTokenReceiverInjector {

    public static void setTokenStore (FirebaseTokenReceiver receiver, PreferencesStore store)
    {
        receiver.tokenStore = store;
    }


}
