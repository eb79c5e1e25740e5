package com.google.android.gms.b;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.b.a.j;

final class d_2 extends com.google.android.gms.common.api.a_2.a_3 {
   @Override
   public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper,
         com.google.android.gms.common.internal.e settings, Object options,
         com.google.android.gms.common.api.d_2.a_2 callbacks,
         com.google.android.gms.common.api.d_2.b_2 failureListener) {
      // A null options object falls back to c_2.a. Non-null options of any other type throw
      // ClassCastException.
      c_2 config = (c_2)options;
      if(config == null) {
         config = c_2.a;
      }

      return new j(context, looper, true, settings, config, callbacks, failureListener);
   }
}
