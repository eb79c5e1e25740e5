/*
 * Exposes one RestApi per component, generated by Retrofit from the interface using the injected
 * Retrofit instance.
 */
package com.mitalia

import com.mitalia.network.RestApi
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
class ApiModule {

    @Provides
    @Singleton
    fun provideRestApi(retrofit: Retrofit): RestApi {
        return retrofit.create(RestApi::class.java)
    }
}
