package com.mitalia

import dagger.Module
import dagger.Provides
import okhttp3.logging.HttpLoggingInterceptor

@Module
class PreferencesModule {

    /**
     * Unscoped and set to log full bodies. It only takes effect where ConnectivityModule attaches
     * it.
     */
    @Provides
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
    }
}
