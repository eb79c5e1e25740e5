/*
 * Declares the singleton Dagger component that combines the eight network, logging, preference and
 * debug menu modules. Each inject method fills the @Inject fields of one class that is not built
 * by the component, such as the application, activities, receivers and services. Providers marked
 * @Singleton give one instance per component, and App keeps exactly one component in its
 * companion.
 */
package com.mitalia.di

import com.mitalia.ApiModule
import com.mitalia.App
import com.mitalia.GsonModule
import com.mitalia.RetrofitModule
import com.mitalia.OkHttpModule
import com.mitalia.LoggingModule
import com.mitalia.debugmenu.DebugMenu
import com.mitalia.debugmenu.DebugMenuActivity
import com.mitalia.di.debugmenu.DebugMenuModule
import com.mitalia.di.network.NetworkModule
import com.mitalia.di.webrtc.PreferencesModule
import com.mitalia.firebase.FirebaseTokenReceiver
import com.mitalia.firebase.WebViewManager
import com.mitalia.network.ApkDownloader
import com.mitalia.network.ConnectivityReceiver
import com.mitalia.network.firebase.MitaLiaFirebaseMessagingService
import com.mitalia.ui.activity.MainActivity
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(
    modules = [
        PreferencesModule::class,
        LoggingModule::class, GsonModule::class, OkHttpModule::class,
        ApiModule::class, RetrofitModule::class, DebugMenuModule::class, NetworkModule::class
    ]
)
/**
 * Targets call these themselves, usually via App.component, so they receive dependencies only once
 * the component exists.
 */
interface AppComponent {
    fun inject(target: App)
    fun inject(target: MainActivity)

    fun inject(target: FirebaseTokenReceiver)

    fun inject(target: ConnectivityReceiver)

    fun inject(target: MitaLiaFirebaseMessagingService)

    fun inject(target: WebViewManager)

    fun inject(target: DebugMenuActivity)

    fun inject(target: DebugMenu)

    fun inject(target: ApkDownloader)
}
