/*
 * Reports a fixed debug flag and reads the installed app's version name from the package manager,
 * falling back to a fixed placeholder string when it cannot.
 */
package com.mitalia.webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppInfo {
    // should return false by default
    public static boolean isDebugEnabled() {
        return false;
    }

    /**
     * A null context and a NameNotFoundException both yield the same placeholder; the exception is
     * also passed to Logger.logThrowable.
     */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return "version-name-could-not-be-accessed-in-android-app";
        }
        String versionName = "version-name-could-not-be-accessed-in-android-app";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logThrowable(e);
            e.printStackTrace();
        }
        return versionName;
    }
}
