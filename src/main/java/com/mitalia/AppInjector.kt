package com.mitalia

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.converter.gson.GsonConverterFactory

@Module
class AppInjector {

    /**
     * One converter instance, shared by every Retrofit that BaseUrlModule builds.
     */
    @Provides
    @Singleton
    fun provideGsonConverterFactory(): GsonConverterFactory {
        return GsonConverterFactory.create()
    }
}
