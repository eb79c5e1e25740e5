package com.mitalia;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Factory that supplies the {@link Retrofit} held by {@link BaseUrlModule}.
 */
public final class RetrofitModule implements Factory<Retrofit> {

    private final BaseUrlModule module;
    private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;
    private final Provider<OkHttpClient> okHttpClientProvider;

    private RetrofitModule(BaseUrlModule module, Provider<GsonConverterFactory> gsonConverterFactoryProvider,
                           Provider<OkHttpClient> okHttpClientProvider) {
        this.module = module;
        this.gsonConverterFactoryProvider = gsonConverterFactoryProvider;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public Retrofit get() {
        return Preconditions.checkNotNull(
                module.provideRetrofit(gsonConverterFactoryProvider.get(), okHttpClientProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static RetrofitModule provideRetrofit(BaseUrlModule module,
                                                 Provider<GsonConverterFactory> gsonConverterFactoryProvider,
                                                 Provider<OkHttpClient> okHttpClientProvider) {
        return new RetrofitModule(module, gsonConverterFactoryProvider, okHttpClientProvider);
    }
}
