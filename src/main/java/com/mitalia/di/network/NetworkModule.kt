/*
 * Supplies one ApkDownloader per component, built with the Context passed to this module.
 */
package com.mitalia.di.network

import android.content.Context
import com.mitalia.network.ApkDownloader
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class NetworkModule(private val context: Context) {

    @Provides
    @Singleton
    fun provideApkDownloader(): ApkDownloader {
        return ApkDownloader(context)
    }
}
