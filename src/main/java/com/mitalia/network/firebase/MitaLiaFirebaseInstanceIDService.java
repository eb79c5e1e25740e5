package com.mitalia.network.firebase;

import android.content.Intent;

import com.mitalia.webview.Logger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Service which handles new or changed Firebase Instance ID tokens.
 */
public class MitaLiaFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Only the event is logged, not the token value.
        Logger.logDebug("Firebase Token refreshed");
        // Send the token via broadcast
        final Intent intent = new Intent();
        intent.setAction("com.mitalia.FIREBASE_TOKEN_BROADCAST_ACTION");
        // Limits delivery to receivers in this app's package, so other apps do not get the token.
        intent.setPackage(getPackageName());
        intent.putExtra("com.mitalia.KEY_FIREBASE_TOKEN", refreshedToken);
        // The same permission on both sides: FirebaseTokenReceiver takes only senders that hold it.
        sendBroadcast(intent, "com.mitalia.permission.FIREBASE_TOKEN");
    }
}
