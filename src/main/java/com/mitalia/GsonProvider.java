/*
 * Supplies the GsonConverterFactory by calling GsonModule.provideGsonConverterFactory on every
 * get() and rejecting a null result.
 */
package com.mitalia;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Factory that supplies the {@link GsonConverterFactory} held by {@link GsonModule}.
 */
public final class GsonProvider implements Factory<GsonConverterFactory> {

    private final GsonModule module;

    private GsonProvider(GsonModule module) {
        this.module = module;
    }

    @Override
    public GsonConverterFactory get() {
        // This class keeps no instance, so the module method runs on every call.
        return Preconditions.checkNotNull(module.provideGsonConverterFactory(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static GsonProvider provideGsonConverterFactory(GsonModule module) {
        return new GsonProvider(module);
    }
}
