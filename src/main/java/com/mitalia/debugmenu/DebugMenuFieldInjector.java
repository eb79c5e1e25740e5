package com.mitalia.debugmenu;

import com.mitalia.network.ApkDownloader;

/**
 * Stores the given ApkDownloader in the menu's autoUpdateManager field.
 */
public final class DebugMenuFieldInjector {
    public static void setNetworkManager(DebugMenu o, ApkDownloader t) {
        o.autoUpdateManager = t;
    }
}
