/*
 * Lets a tester edit three fields and send a new target URL back to the caller. Save joins the
 * protocol and base path fields into one URL under "testUrlKey", which DebugMenu.applyTestUrl
 * reads. Reset rewrites the fields with the built-in defaults. The settings path is shown but is
 * not part of the result.
 */
package com.mitalia.debugmenu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.mitalia.App
import com.mitalia.bestmodels.R
import com.mitalia.network.ApkDownloader
import com.mitalia.webview.AppInfo
import com.mitalia.webview.WebViewUtils
import javax.inject.Inject

class DebugMenuActivity : AppCompatActivity() {

    @Inject
    lateinit var debugMenu: DebugMenu

    private lateinit var settingsPathInput: EditText

    private lateinit var basePathInput: EditText

    private lateinit var accessProtocolInput: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection comes first because the testUrl check below reads the injected DebugMenu.
        App.component.inject(this)
        setContentView(R.layout.activity_debug_menu)

        // The views must be bound before populateFields writes to the lateinit inputs.
        bindViews()
        bindButtons()
        populateFields()

        // This runs after the defaults are filled, so an applied test URL replaces the default
        // base path; Reset calls only populateFields, so it brings back the default.
        if (debugMenu.testUrl != null) {
            basePathInput.setText(WebViewUtils.stripScheme(debugMenu.testUrl!!))
        }
    }

    private fun bindButtons() {
        findViewById<Button>(R.id.btnReset).setOnClickListener {
            populateFields()
        }
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            returnResult()
        }
    }

    private fun populateFields() {
        val baseUrl = "https://www.site.example/"
        val accessProtocol = if (baseUrl.startsWith("https")) "https://" else "http://"
        val basePath = WebViewUtils.stripScheme(baseUrl)
        val settingsPath = "https://static.cdn.example/app-android/site/settings.json?${ApkDownloader.cacheBuster()}"

        settingsPathInput.setText(settingsPath)
        basePathInput.setText(basePath)
        accessProtocolInput.setText(accessProtocol)
        findViewById<TextView>(R.id.tvVersion).text = AppInfo.getAppVersion(this)
    }

    private fun returnResult() {
        val result = Intent()
        val userUrl = "${accessProtocolInput.text}${basePathInput.text}"
        result.putExtra("testUrlKey", userUrl)

        setResult(Activity.RESULT_OK, result)
        finish()
    }

    // Each row is an included layout holding its own title and input field
    private fun bindViews() {
        // Every row uses the same child ids, so each lookup is scoped to its own container; an
        // activity-wide lookup would find the first row's views each time.
        findViewById<ConstraintLayout>(R.id.etSettingsPath).run {
            findViewById<TextView>(R.id.tvTitle).setText(R.string.settings_path)
            settingsPathInput = findViewById(R.id.etEditText)
        }
        
        findViewById<ConstraintLayout>(R.id.etBasePath).run {
            findViewById<TextView>(R.id.tvTitle).setText(R.string.base_path)
            basePathInput = findViewById(R.id.etEditText)
        }
        
        findViewById<ConstraintLayout>(R.id.etAccessProtocol).run {
            findViewById<TextView>(R.id.tvTitle).setText(R.string.access_protocol)
            accessProtocolInput = findViewById(R.id.etEditText)
        }
    }
}
