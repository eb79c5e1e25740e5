/*
 * Builds a SignInClientImpl from a SignIn.SignInOptionsInternal. It casts the options object,
 * passes on the result of its getSignInOptionsBundle() along with the context, looper, settings
 * and callbacks, and sets the boolean argument to false.
 */
package com.google.android.gms.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class InternalSignInClientBuilder extends Api.AbstractClientBuilder<SignInClientImpl, Object> {
   @Override
   public final SignInClientImpl buildClient(Context context, Looper looper,
         ClientSettings settings, Object options,
         GoogleApiClient.ConnectionCallbacks callbacks,
         GoogleApiClient.OnConnectionFailedListener failureListener) {
      // A non-null options object of any other type throws ClassCastException at this cast.
      SignIn.SignInOptionsInternal config = (SignIn.SignInOptionsInternal)options;
      // No null fallback here, unlike SignInClientBuilder: null options throw
      // NullPointerException at config.getSignInOptionsBundle().
      // This builder passes false where SignInClientBuilder passes true.
      return new SignInClientImpl(context, looper, false, settings, config.getSignInOptionsBundle(), callbacks, failureListener);
   }
}
