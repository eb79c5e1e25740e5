package com.mitalia;

import com.mitalia.network.ApkDownloader;

/**
 * Sets injected fields for {@link App}.
 */
public final class AppCallbacks {
    public static void setApkDownloader(App app, ApkDownloader apkDownloader) {
        app.autoUpdateManager = apkDownloader;
    }
}
