package com.mitalia

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.converter.gson.GsonConverterFactory

@Module
class GsonModule {

    /**
     * One converter instance, shared by every Retrofit that RetrofitModule builds.
     */
    @Provides
    @Singleton
    fun provideGsonConverterFactory(): GsonConverterFactory {
        return GsonConverterFactory.create()
    }
}
