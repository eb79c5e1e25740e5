/* Stand-in for the Fabric SDK (not on Maven Central): starts the given kits; sends nothing. */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    /** Starts each non-null kit; a later call's kits replace earlier ones. */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            if (kit != null) {
                kit.onStart(context);
            }
        }
    }
}
