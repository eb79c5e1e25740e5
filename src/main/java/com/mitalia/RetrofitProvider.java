/*
 * Supplies a Retrofit by taking the converter factory and the OkHttp client from their providers
 * and passing both to RetrofitModule.provideRetrofit. The module holds the base URL, so this
 * factory needs the configured module instance and not a fresh one. Nothing is cached: every get()
 * yields a new Retrofit.
 */
package com.mitalia;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Factory that supplies the {@link Retrofit} held by {@link RetrofitModule}.
 */
public final class RetrofitProvider implements Factory<Retrofit> {

    private final RetrofitModule module;
    private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;
    private final Provider<OkHttpClient> okHttpClientProvider;

    private RetrofitProvider(RetrofitModule module, Provider<GsonConverterFactory> gsonConverterFactoryProvider,
                           Provider<OkHttpClient> okHttpClientProvider) {
        this.module = module;
        this.gsonConverterFactoryProvider = gsonConverterFactoryProvider;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public Retrofit get() {
        // Both providers are queried on each call, the converter first, matching the parameter
        // order of provideRetrofit. A null Retrofit throws NullPointerException with the fixed
        // message.
        return Preconditions.checkNotNull(
                module.provideRetrofit(gsonConverterFactoryProvider.get(), okHttpClientProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The constructor is private, so this static method is the only way to create the factory.
     */
    public static RetrofitProvider provideRetrofit(RetrofitModule module,
                                                 Provider<GsonConverterFactory> gsonConverterFactoryProvider,
                                                 Provider<OkHttpClient> okHttpClientProvider) {
        return new RetrofitProvider(module, gsonConverterFactoryProvider, okHttpClientProvider);
    }
}
