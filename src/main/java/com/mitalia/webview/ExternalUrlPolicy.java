/*
 * Treats a URI as external when it has a host that contains neither of two listed domain strings;
 * the policy reports itself as disabled.
 */
package com.mitalia.webview;

import android.net.Uri;

public class ExternalUrlPolicy implements UrlPolicy {
    @Override
    public boolean isExternalUrl(Uri uri) {
        return uri != null && uri.getHost() != null && !uri.getHost().contains("sample-site.example") && !uri.getHost().contains("payments-gateway.example");
    }
    @Override
    public boolean isEnabled() {
        return false;
    }
}
