package com.mitalia.firebase;

import com.mitalia.webview.PreferencesStore;

/**
 * Sets injected fields for {@link WebViewManager}.
 */
public final class WebViewManagerInjector {

    /**
     * The store is the page tracker: WebViewManager keeps the current page's path in it.
     */
    public static void injectPageTracker(WebViewManager webViewManager, PreferencesStore store) {
        webViewManager.pageTracker = store;
    }
}
