package com.mitalia

import dagger.Module
import dagger.Provides
import okhttp3.logging.HttpLoggingInterceptor

@Module
class LoggingModule {

    /**
     * Unscoped and set to log full bodies. It only takes effect where OkHttpModule attaches
     * it.
     */
    @Provides
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
    }
}
