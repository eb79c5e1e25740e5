/*
 * Supplies the app's RestApi by passing a Retrofit, fetched from the Retrofit provider on each
 * get(), to ApiModule.provideRestApi.
 */
package com.mitalia;

import com.mitalia.network.RestApi;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

/**
 * Factory that supplies the {@link RestApi} held by {@link ApiModule}.
 */
public final class ApiProvider implements Factory<RestApi> {

    private final ApiModule module;
    private final Provider<Retrofit> retrofitProvider;

    private ApiProvider(ApiModule module, Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public RestApi get() {
        // Nothing is cached, so each call asks the provider for a Retrofit again and reruns
        // provideRestApi. A null result throws NullPointerException with the fixed message.
        return Preconditions.checkNotNull(module.provideRestApi(retrofitProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The constructor is private, so instances come only from this static factory.
     */
    public static ApiProvider provideRestApi(ApiModule module, Provider<Retrofit> retrofitProvider) {
        return new ApiProvider(module, retrofitProvider);
    }
}
