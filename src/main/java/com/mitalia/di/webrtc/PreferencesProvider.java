package com.mitalia.di.webrtc;

import com.mitalia.webview.PreferencesStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that supplies the {@link PreferencesStore} held by {@link PreferencesModule}.
 */
public final class PreferencesProvider implements Factory<PreferencesStore> {

    private final PreferencesModule module;


    /**
     * The store is not cached. Each provide() reads it from the module again.
     */
    public PreferencesProvider(PreferencesModule module) {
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
        return providePreferencesStore(module);
    }

    public static PreferencesStore providePreferencesStore(PreferencesModule instance) {
        return provideNonNull(instance);
    }

    public static PreferencesProvider create(PreferencesModule module) {
        return new PreferencesProvider(module);
    }

    /**
     * Reads the store through the package-private getter and passes it to Preconditions.checkNotNull with a fixed
     * message.
     */
    public static PreferencesStore provideNonNull(PreferencesModule instance) {
        return Preconditions.checkNotNull(instance.getSource(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
