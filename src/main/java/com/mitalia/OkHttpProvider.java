/*
 * Supplies the OkHttpClient. It takes an HttpLoggingInterceptor from its provider and passes it to
 * OkHttpModule.provideOkHttpClient, which attaches it only when debug is enabled.
 */
package com.mitalia;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Factory that supplies the {@link OkHttpClient} held by {@link OkHttpModule}.
 */
public final class OkHttpProvider implements Factory<OkHttpClient> {

    private final OkHttpModule module;
    private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

    private OkHttpProvider(OkHttpModule module, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
        this.module = module;
        this.loggingInterceptorProvider = loggingInterceptorProvider;
    }

    @Override
    public OkHttpClient get() {
        // The interceptor is fetched before the module call, even in non-debug builds where the
        // module leaves it unattached. A null client throws NullPointerException with the fixed
        // message.
        return Preconditions.checkNotNull(module.provideOkHttpClient(loggingInterceptorProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The only way to make an instance, since the constructor is private.
     */
    public static OkHttpProvider provideOkHttpClient(OkHttpModule module,
                                                   Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
        return new OkHttpProvider(module, loggingInterceptorProvider);
    }
}
