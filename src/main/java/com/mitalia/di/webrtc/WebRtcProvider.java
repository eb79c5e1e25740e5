package com.mitalia.di.webrtc;

import com.mitalia.webview.PreferencesStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that supplies the {@link PreferencesStore} held by {@link WebRtcModule}.
 */
public final class WebRtcProvider implements Factory<PreferencesStore> {

    private final WebRtcModule module;


    /**
     * The store is not cached. Each provide() reads it from the module again.
     */
    public WebRtcProvider(WebRtcModule module) {
        this.module = module;
    }

    /**
     * Returns the same object as provide().
     */
    @Override
    public PreferencesStore get() {
        return provide();
    }

    public PreferencesStore provide() {
        return provideWebRtc(module);
    }

    public static PreferencesStore provideWebRtc(WebRtcModule instance) {
        return provideNonNull(instance);
    }

    public static WebRtcProvider create(WebRtcModule module) {
        return new WebRtcProvider(module);
    }

    /**
     * Reads the store through the package-private getter and passes it to Preconditions.checkNotNull with a fixed
     * message.
     */
    public static PreferencesStore provideNonNull(WebRtcModule instance) {
        return Preconditions.checkNotNull(instance.getSource(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
