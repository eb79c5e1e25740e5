/*
 * Supplies the HttpLoggingInterceptor by calling LoggingModule.provideLoggingInterceptor on every
 * get(). A null from the module throws NullPointerException with the fixed message.
 */
package com.mitalia;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Factory that supplies the {@link HttpLoggingInterceptor} held by {@link LoggingModule}.
 */
public final class LoggingProvider implements Factory<HttpLoggingInterceptor> {

    private final LoggingModule module;

    private LoggingProvider(LoggingModule module) {
        this.module = module;
    }

    @Override
    public HttpLoggingInterceptor get() {
        // Each call yields a new interceptor set to log full bodies, because the module method
        // creates one per call.
        return Preconditions.checkNotNull(module.provideLoggingInterceptor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static LoggingProvider provideLoggingInterceptor(LoggingModule module) {
        return new LoggingProvider(module);
    }
}
