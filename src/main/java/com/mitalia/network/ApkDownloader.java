package com.mitalia.network;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.mitalia.App;
import com.mitalia.webview.Logger;
import com.mitalia.webview.PreferencesStore;

import java.util.UUID;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Self-update: fetches settings.json, downloads the APK it names with DownloadManager and opens
 * the package installer on it once the download completes.
 */
public class ApkDownloader {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * The store set by NetworkFieldInjector.setPreferencesStore; it holds the settings.json address.
     */
    PreferencesStore preferencesStore;
    RestApi restApi;

    private final Context context;
    private final DownloadManager downloadManager;
    /**
     * The APK download this object enqueued; other downloads' completions are ignored.
     */
    private long apkDownloadId = -1;

    public ApkDownloader(Context context) {
        this.context = context;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        App.component.inject(this);
    }

    /**
     * A query fragment that differs on every call, so no cache serves an old settings.json.
     */
    public static String cacheBuster() {
        return "cb=" + UUID.randomUUID();
    }

    /**
     * Fetches settings.json off the main thread and enqueues the APK it names. Failures are
     * logged, never thrown.
     */
    public void downloadApk() {
        restApi.getSettings(preferencesStore.getSettingsUrl(context) + "?" + cacheBuster())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::enqueueApk, Logger::logThrowable);
    }

    private void enqueueApk(RestApi.Settings settings) {
        if (settings.apkUrl == null) {
            Logger.logError("ApkDownloader: settings.json names no apkUrl");
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(settings.apkUrl));
        request.setMimeType(APK_MIME_TYPE);
        apkDownloadId = downloadManager.enqueue(request);
    }

    /**
     * Registered once at start: opens the installer when this object's APK download completes.
     */
    public void registerCompletionReceiver() {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id == -1 || id != apkDownloadId) {
                    return;
                }
                Uri apkUri = downloadManager.getUriForDownloadedFile(id);
                if (apkUri == null) {
                    Logger.logError("ApkDownloader: the APK download failed");
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apkUri, APK_MIME_TYPE);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(install);
                } catch (ActivityNotFoundException e) {
                    Logger.logThrowable(e);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
