/*
 * Handles WebView download requests by handing them to the system DownloadManager, which saves
 * them in the public Downloads folder, and opens the file when it finishes. onDownloadStart builds
 * a request that carries the page's cookies and user agent, registers the completion receiver and
 * stores the enqueued id. The receiver uses that shared id to find the file, opens it with a
 * viewing app, then clears the id and unregisters itself. A second download overwrites the stored
 * id.
 */
package com.mitalia.firebase

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.widget.Toast
import com.mitalia.bestmodels.R
import com.mitalia.webview.Logger

class DownloadHandler(private val context: Context) : DownloadListener {
    private val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Id of the most recently enqueued download; null means none is pending.
     */
    private var downloadId: Long? = null

    // Opens the finished download in a matching app, then stops listening
    private val completionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The receiver is registered before enqueue returns an id, so a broadcast arriving in
            // that gap is ignored.
            if (downloadId == null) {
                return
            }

            // Null when the download did not succeed, and in that case the id is kept and the
            // receiver stays registered.
            val fileUri = downloadManager.getUriForDownloadedFile(downloadId!!)
            if (fileUri != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(fileUri, downloadManager.getMimeTypeForDownloadedFile(downloadId!!))
                // NEW_TASK is needed because the context may not be an Activity, and the read
                // grant lets the viewing app open the content URI.
                intent.flags =
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Logger.logThrowable(e)
                }

                downloadId = null
                context.unregisterReceiver(this)
            }
        }
    }

    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ) {
        // DownloadManager takes only HTTP and HTTPS addresses, so a data: or blob: download from
        // the page is logged and dropped.
        val request = try {
            DownloadManager.Request(Uri.parse(url))
        } catch (e: IllegalArgumentException) {
            Logger.logThrowable(e)
            return
        }
        request.setMimeType(mimetype)
        // Sends the WebView's cookies for this URL so that downloads behind a login session are
        // authorised.
        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
        request.addRequestHeader("User-Agent", userAgent)

        // Takes the name from Content-Disposition first, e.g. "attachment; filename=report.pdf"
        // gives "report.pdf", otherwise from the URL and mimetype.
        val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)

        with(request) {
            setDescription(context.getString(R.string.download_started))
            setTitle(fileName)
            allowScanningByMediaScanner()
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        }
        context.registerReceiver(completionReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        Toast.makeText(context, context.getText(R.string.download_started), Toast.LENGTH_LONG).show()
        downloadId = downloadManager.enqueue(request)
    }
}
