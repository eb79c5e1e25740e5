/*
 * Opens DebugMenuActivity when the device is shaken and applies the URL that activity returns to
 * the WebViewManager. startShakeDetection must run before resumeShakeDetection or
 * pauseShakeDetection, because both use the lateinit ShakeDetector it creates. testUrl keeps the
 * last applied value so the menu can prefill it.
 */
package com.mitalia.debugmenu

import android.app.Activity
import android.content.Intent
import com.mitalia.App
import com.mitalia.firebase.WebViewManager
import com.mitalia.network.ApkDownloader
import javax.inject.Inject

class DebugMenu {
    @Inject
    lateinit var apkDownloader: ApkDownloader
    var testUrl: String? = null
        private set

    init {
        // Needs App.component to be assigned, so a DebugMenu can only be built after App.onCreate
        // has set it.
        App.component.inject(this)
    }

    private lateinit var shakeManager: ShakeDetector

    fun startShakeDetection(activity: Activity) {
        shakeManager = ShakeDetector()
        shakeManager.init(activity)

        shakeManager.setListener(object : ShakeDetector.ShakeListener {
            override fun onShake() {
                startDebugMenuActivity(activity)
            }
        })
    }

    private fun startDebugMenuActivity(activity: Activity) {
        val intent = Intent(activity, DebugMenuActivity::class.java)
        activity.startActivityForResult(intent, 2)
    }

    fun resumeShakeDetection() {
        shakeManager.register()
    }

    fun pauseShakeDetection() {
        shakeManager.unregister()
    }

    fun applyTestUrl(intent: Intent, webViewManager: WebViewManager) {
        if (intent.extras != null) {
            // The key matches the one DebugMenuActivity.returnResult writes; if the key is
            // missing, getString gives null, which is still stored and passed on.
            testUrl = intent.extras!!.getString("testUrlKey")
            webViewManager.setTargetUrl(testUrl)
        }
    }
}
