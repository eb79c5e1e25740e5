/*
 * Watches connectivity broadcasts for one activity and shows one of two dialogs: a reconnect
 * prompt that can reload the WebView when the network comes back after being lost, and a notice
 * when no network is active. The constructor injects the preferences store, registers this
 * receiver with the activity and builds both dialogs. onReceive compares the state saved in
 * PreferencesStore by the previous broadcast with the current active network, picks a dialog, then
 * saves the current state. unregister undoes the registration made in the constructor.
 */
package com.mitalia.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.webkit.WebView;

import com.mitalia.App;
import com.mitalia.bestmodels.R;
import com.mitalia.webview.PreferencesStore;
import com.mitalia.webview.WebViewUtils;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * onReceive reads and writes the last known network state through this store, so it has to be
     * set before the first broadcast is handled.
     */
    PreferencesStore preferencesStore;

    private final WebView webView;
    private final Activity activity;
    private AlertDialog reconnectDialog;
    private AlertDialog noConnectionDialog;
    private final ConnectivityManager connectivityManager;

    public ConnectivityReceiver(Activity activity, WebView webView) {
        // Injection runs first so that preferencesStore is in place before registration lets
        // broadcasts reach onReceive.
        App.component.inject(this);
        this.activity = activity;
        this.webView = webView;
        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        registerConnectivityReceiver();
        createDialogs(activity);
    }

    private void createDialogs(Context context) {

        // Reload reloads the page when there is a WebView and hides the system UI; Stay dismisses
        // and hides the system UI too.
        reconnectDialog = new AlertDialog.Builder(context, R.style.AlertDialogMitaLia)
                .setMessage(R.string.connection_available)
                .setPositiveButton(R.string.reload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (webView != null) {
                            webView.reload();
                        }
                        WebViewUtils.hideSystemUi(activity);
                    }
                })
                .setNeutralButton(R.string.stay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        WebViewUtils.hideSystemUi(activity);
                    }
                })
                .create();
        // The neutral button can only be recoloured once the dialog is showing, because
        // AlertDialog.getButton has no button before its views are created.
        reconnectDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                reconnectDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(activity, R.color.darkGreyText));
            }
        });
        // Cancelling with back or an outside touch also calls hideSystemUi, so each way out of the
        // reconnect dialog ends the same way.
        reconnectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WebViewUtils.hideSystemUi(activity);
            }
        });
        // requestWindowFeature has to be called before the dialog's content is installed; create()
        // does not show the dialog, so it is still in time here.
        reconnectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This notice offers only OK and, unlike the reconnect dialog, leaves the system UI alone.
        noConnectionDialog = new AlertDialog.Builder(context, R.style.AlertDialogMitaLia)
                .setMessage(R.string.no_connection)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        noConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    private void registerConnectivityReceiver() {
        activity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast without extras is ignored completely, and the saved network state is not
        // updated.
        Bundle extras = intent.getExtras();

        if (extras == null) {
            return;
        }

        // The saved state comes from the end of the previous broadcast; false there means the last
        // saved state was disconnected.
        boolean hasLostConnectivity = !preferencesStore.getNetworkState(activity);

        // Any active network counts as connected, whatever its type.
        boolean isConnected = false;
        if (connectivityManager.getActiveNetworkInfo() != null) {
            isConnected = true;
        }

        // With saved false and a network now active, the reconnect dialog shows. With no network,
        // the notice shows whatever was saved. With saved true and a network active, nothing
        // shows.
        if (hasLostConnectivity && isConnected) {
            showReconnectDialog(activity);
        } else if (!isConnected) {
            showNoConnectionDialog(activity);
        }

        // Saved after the dialog choice so that the next broadcast compares against this one; a
        // repeated disconnected broadcast re-enters showNoConnectionDialog, which leaves an
        // already showing notice alone.
        preferencesStore.setNetworkState(activity, isConnected);
    }

    private void showNoConnectionDialog(Context context) {
        // Nothing is shown on a missing or finishing activity, since a dialog window cannot be
        // attached there.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }

        // Only one dialog is shown at a time: the reconnect prompt is closed first, and the
        // isShowing check keeps the notice from being shown twice.
        if(reconnectDialog != null && reconnectDialog.isShowing()){
            reconnectDialog.dismiss();
        }
        if (!noConnectionDialog.isShowing()) {
            noConnectionDialog.show();
        }
    }

    private void showReconnectDialog(Context context) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // Mirrors showNoConnectionDialog: the notice is closed before the reconnect prompt, which
        // is shown only if it is not already visible.
        if(noConnectionDialog != null && noConnectionDialog.isShowing()){
            noConnectionDialog.dismiss();
        }
        if (!reconnectDialog.isShowing()) {
            reconnectDialog.show();
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException if the receiver is no longer
     * registered, so this should run once per constructor call.
     */
    public void unregister() {
        if (activity != null) {
            activity.unregisterReceiver(this);
        }
    }
}
