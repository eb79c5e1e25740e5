/*
 * Builds the Retrofit used for REST calls. It combines the base URL given to the module's
 * constructor, the injected Gson converter and OkHttp client, and an RxJava 2 call adapter, which
 * lets interface methods return Observable.
 */
package com.mitalia

import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class RetrofitModule(private val baseUrl: String) {

    /**
     * Unscoped: each injection builds a new Retrofit around the shared client and converter.
     */
    @Provides
    fun provideRetrofit(
        gsonConverterFactory: GsonConverterFactory,
        okHttpClient: OkHttpClient
    ): Retrofit {
        // baseUrl(String) throws IllegalArgumentException for a string that is not a valid HTTP or
        // HTTPS URL, so a bad constructor argument fails here.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(gsonConverterFactory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
    }
}
