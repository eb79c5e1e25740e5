/*
 * Stand-in for the Crashlytics library (not on Maven Central): reports go to logcat only, once
 * Fabric.with has started a Crashlytics kit whose core is not disabled; before that, nothing.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static volatile Crashlytics started;

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart(Context context) {
        started = this;
    }

    /** Accepts null. */
    public static void logException(Throwable throwable) {
        Crashlytics kit = started;
        if (kit != null && !kit.core.isDisabled()) {
            Log.e("Crashlytics", "logException: " + throwable, throwable);
        }
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            if (core != null) {
                this.core = core;
            }
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
