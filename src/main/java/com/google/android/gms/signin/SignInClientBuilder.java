/*
 * Builds a SignInClientImpl from a SignInOptions object, with the boolean argument set to true.
 * The context, looper, client settings and both connection callbacks pass through unchanged.
 */
package com.google.android.gms.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInClientBuilder extends Api.AbstractClientBuilder<SignInClientImpl, Object> {
   @Override
   public final SignInClientImpl buildClient(Context context, Looper looper,
         ClientSettings settings, Object options,
         GoogleApiClient.ConnectionCallbacks callbacks,
         GoogleApiClient.OnConnectionFailedListener failureListener) {
      // A null options object falls back to SignInOptions.DEFAULT. Non-null options of any other type throw
      // ClassCastException.
      SignInOptions config = (SignInOptions)options;
      if(config == null) {
         config = SignInOptions.DEFAULT;
      }

      // The options object itself goes to the client. InternalSignInClientBuilder passes the
      // result of getSignInOptionsBundle() instead.
      return new SignInClientImpl(context, looper, true, settings, config, callbacks, failureListener);
   }
}
