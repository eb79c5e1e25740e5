/*
 * Builds the single shared OkHttpClient and attaches the body-logging interceptor only when
 * AppInfo reports that debug is enabled.
 */
package com.mitalia

import com.mitalia.webview.AppInfo
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

@Module
class OkHttpModule {

    /**
     * Singleton scope means the debug flag is read once, when the client is first requested.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        httpLoggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient {

        val builder = OkHttpClient.Builder()

        // Request/response logging only in debug builds
        if (AppInfo.isDebugEnabled()) {
            builder.addInterceptor(httpLoggingInterceptor)
        }

        return builder.build()
    }
}
