package com.google.android.gms.b;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.b.a.j;

final class e extends com.google.android.gms.common.api.a_2.a_3 {
   @Override
   public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper,
         com.google.android.gms.common.internal.e settings, Object options,
         com.google.android.gms.common.api.d_2.a_2 callbacks,
         com.google.android.gms.common.api.d_2.b_2 failureListener) {
      a_2.a_3 config = (a_2.a_3)options;
      // No null fallback here, unlike d_2: null options throw NullPointerException at config.a().
      // This builder passes false where d_2 passes true.
      return new j(context, looper, false, settings, config.a(), callbacks, failureListener);
   }
}
