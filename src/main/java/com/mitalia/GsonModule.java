package com.mitalia;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Factory that supplies the {@link GsonConverterFactory} held by {@link AppInjector}.
 */
public final class GsonModule implements Factory<GsonConverterFactory> {

    private final AppInjector module;

    private GsonModule(AppInjector module) {
        this.module = module;
    }

    @Override
    public GsonConverterFactory get() {
        return Preconditions.checkNotNull(module.provideGsonConverterFactory(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static GsonModule provideGsonConverterFactory(AppInjector module) {
        return new GsonModule(module);
    }
}
