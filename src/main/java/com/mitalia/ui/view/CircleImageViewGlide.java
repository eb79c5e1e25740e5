package com.mitalia.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import b.a.a.a_2;

import com.bumptech.glide.c_2;

public class CircleImageViewGlide extends a_2 {

    /**
     * These constructors mirror the superclass ones. The two-argument form is the one layout
     * inflation calls.
     */
    public CircleImageViewGlide(Context context) {
        super(context);
    }

    public CircleImageViewGlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageViewGlide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * url is passed on unchecked; null or empty values are not filtered here.
     */
    public void setImageUrl(String url) {
        c_2.b(getContext()).a(url).a(this);
    }
}
