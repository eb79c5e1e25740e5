/*
 * Sets ConnectivityReceiver's package-private preferencesStore from outside its class.
 */
package com.mitalia.network;

import com.mitalia.webview.PreferencesStore;

public final class ConnectivityReceiverInjector {

    public static void setPreferencesStore(ConnectivityReceiver o, PreferencesStore t) {
        o.preferencesStore = t;
    }
}
