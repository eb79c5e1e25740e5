package com.mitalia;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Factory that supplies the {@link HttpLoggingInterceptor} held by {@link PreferencesModule}.
 */
public final class LoggingModule implements Factory<HttpLoggingInterceptor> {

    private final PreferencesModule module;

    private LoggingModule(PreferencesModule module) {
        this.module = module;
    }

    @Override
    public HttpLoggingInterceptor get() {
        return Preconditions.checkNotNull(module.provideLoggingInterceptor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static LoggingModule provideLoggingInterceptor(PreferencesModule module) {
        return new LoggingModule(module);
    }
}
