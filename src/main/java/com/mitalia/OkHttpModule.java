package com.mitalia;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Factory that supplies the {@link OkHttpClient} held by {@link ConnectivityModule}.
 */
public final class OkHttpModule implements Factory<OkHttpClient> {

    private final ConnectivityModule module;
    private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

    private OkHttpModule(ConnectivityModule module, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
        this.module = module;
        this.loggingInterceptorProvider = loggingInterceptorProvider;
    }

    @Override
    public OkHttpClient get() {
        return Preconditions.checkNotNull(module.provideOkHttpClient(loggingInterceptorProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static OkHttpModule provideOkHttpClient(ConnectivityModule module,
                                                   Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
        return new OkHttpModule(module, loggingInterceptorProvider);
    }
}
