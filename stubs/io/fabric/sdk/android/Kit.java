/* Stand-in for the Fabric SDK (not on Maven Central): a component Fabric.with starts. */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);
}
