/*
 * Static setters that write MainActivity's two package-private @Inject fields, debugMenu and
 * apkDownloader, on a given instance. They sit in the same package so they can reach those fields.
 */
package com.mitalia.ui.activity;

import com.mitalia.debugmenu.DebugMenu;
import com.mitalia.network.ApkDownloader;

public final class MainActivityInjector {
    public static void setDebugMenu(MainActivity mainActivity, DebugMenu debugMenu) {
        mainActivity.debugMenu = debugMenu;
    }
    public static void setApkDownloader(MainActivity mainActivity, ApkDownloader apkDownloader) {
        mainActivity.apkDownloader = apkDownloader;
    }
}
