/*
 * Builds the app-wide dependency component at startup, injects itself from it, and tracks the most
 * recently started activity. onCreate registers the lifecycle callbacks, stores the component in
 * the companion so other classes can call App.component.inject, then injects this object and has
 * the ApkDownloader register its receiver. The activity is held through a WeakReference that
 * onActivityStarted replaces and onActivityStopped clears.
 */
package com.mitalia

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.mitalia.di.AppComponent
import com.mitalia.di.AppComponentImpl
import com.mitalia.di.debugmenu.DebugMenuModule
import com.mitalia.di.network.NetworkModule
import com.mitalia.di.webrtc.PreferencesModule
import com.mitalia.network.ApkDownloader
import com.mitalia.webview.PreferencesStore
import java.lang.ref.WeakReference
import javax.inject.Inject

class App : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        lateinit var component: AppComponent
        /**
         * Null when no started activity is tracked; a non-null reference can still return null
         * from get() once the activity has been collected.
         */
        private var currentActivity: WeakReference<Activity>? = null

        fun getCurrentActivityRef(): WeakReference<Activity>? {
            return currentActivity
        }

        fun hasCurrentActivity(): Boolean {
            return getCurrentActivityRef() != null
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)
        component = buildComponent()
        // Must come after the component is assigned, because the next line uses the lateinit
        // apkDownloader that this injection fills.
        component.inject(this)
        apkDownloader.registerCompletionReceiver()
    }

    private fun buildComponent(): AppComponent {
        // Module instances are passed in by hand; the ones with constructor arguments, such as the
        // base URL or the Context, cannot be created by the component.
        return AppComponentImpl.builder()
            .setOkHttpModule(OkHttpModule())
            .setGsonModule(GsonModule())
            .setLoggingModule(LoggingModule())
            .setApiModule(ApiModule())
            .setRetrofitModule(RetrofitModule("https://www.site.example/"))
            .setPreferencesModule(
                PreferencesModule(
                    PreferencesStore()
                )
            )
            .setNetworkModule(NetworkModule(applicationContext))
            .setDebugMenuModule(DebugMenuModule())
            .build()
    }
    @Inject
    lateinit var apkDownloader: ApkDownloader

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // When one activity opens another, the new one starts before the old one stops, so this
        // check keeps the old activity's stop from clearing the new reference.
        if (currentActivity?.get() == activity) {
            currentActivity = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
