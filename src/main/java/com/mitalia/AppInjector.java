package com.mitalia;

import com.mitalia.network.ApkDownloader;

/**
 * Sets injected fields for {@link App}.
 */
public final class AppInjector {
    public static void setApkDownloader(App app, ApkDownloader apkDownloader) {
        app.apkDownloader = apkDownloader;
    }
}
