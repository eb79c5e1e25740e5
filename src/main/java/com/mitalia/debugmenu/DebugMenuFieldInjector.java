package com.mitalia.debugmenu;

import com.mitalia.network.ApkDownloader;

/**
 * Stores the given ApkDownloader in the menu's apkDownloader field.
 */
public final class DebugMenuFieldInjector {
    public static void setApkDownloader(DebugMenu o, ApkDownloader t) {
        o.apkDownloader = t;
    }
}
