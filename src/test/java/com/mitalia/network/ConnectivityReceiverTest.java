/*
 * Losing the network makes MainActivity show a no_connection dialog. Its return, only after a
 * loss, replaces that dialog with an AlertDialog offering reload or stay, where reload reloads the
 * WebView. broadcast() sets the shadow ConnectivityManager's active network and sends
 * CONNECTIVITY_ACTION with EXTRA_NO_CONNECTIVITY true exactly when that network is null. It then
 * idles the looper so the dialogs are up before assertions.
 */
package com.mitalia.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.mitalia.bestmodels.R;
import com.mitalia.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    /**
     * A connected, available Wi-Fi network, used as the network that comes back.
     */
    private static final NetworkInfo CONNECTED = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private void broadcast(NetworkInfo active) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(active);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, active == null));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Reads the text of the dialog's android.R.id.message view, where an AlertDialog shows its
     * message.
     */
    private static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void lostConnectionShowsNoConnectionAndItsReturnOffersReloadOrStay() {
        broadcast(null);
        Dialog noConnection = ShadowDialog.getLatestDialog();
        assertTrue(noConnection.isShowing());
        assertEquals(activity.getString(R.string.no_connection), messageOf(noConnection));

        // A broadcast with a network closes the no_connection dialog and shows the reconnect
        // dialog, whose neutral button is "stay".
        broadcast(CONNECTED);
        AlertDialog reconnect = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(noConnection.isShowing());
        assertEquals(activity.getString(R.string.connection_available), messageOf(reconnect));
        assertEquals(activity.getString(R.string.stay), reconnect.getButton(DialogInterface.BUTTON_NEUTRAL).getText());

        // The positive button reloads the WebView exactly once.
        reconnect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void reconnectIsOfferedOnlyAfterALossAndBroadcastsWithoutExtrasAreIgnored() {
        // A connected broadcast with no earlier loss shows no dialog.
        broadcast(CONNECTED);
        assertNull(ShadowDialog.getLatestDialog());

        // The active network is null, but a broadcast without EXTRA_NO_CONNECTIVITY still shows no
        // dialog.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
