/*
 * Decides whether a URI counts as external, and whether the policy applies at all.
 */
package com.mitalia.webview;

import android.net.Uri;

public interface UrlPolicy {
    public boolean isExternalUrl(Uri uri);
    public boolean isEnabled();
}
